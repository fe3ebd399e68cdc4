/*
 * A shared dialog click listener whose onClick ignores the click, for buttons that need a handler.
 */
package app.control;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener
{
	public static final NoOpClickListener INSTANCE = new NoOpClickListener();

	@Override
	public final void onClick( DialogInterface dialog, int which )
	{
	}
}
