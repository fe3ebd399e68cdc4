/*
 * Dialog button handler with an empty body, shared through one static instance, for buttons whose
 * only effect is the dialog's own dismissal.
 */
package app.ui.push;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    public static final NoOpClickListener instance = new NoOpClickListener();

    @Override
    public final void onClick(final DialogInterface dlg, final int which) {
        // No operation
    }
}
