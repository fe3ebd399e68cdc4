/*
 * Provides one shared dialog click listener, INSTANCE, whose onClick ignores both the dialog and
 * the button index.
 */
package app.device.select;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
    }
}
