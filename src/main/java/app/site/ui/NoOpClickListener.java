/*
 * Dialog button listener that does nothing, so a click just closes the dialog.
 */
package app.site.ui;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {

  public static final NoOpClickListener INSTANCE = new NoOpClickListener();

  @Override public final void onClick(DialogInterface dialog, int which) {
    // NO-OP
  }
}
