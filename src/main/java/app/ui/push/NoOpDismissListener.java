package app.ui.push;

import android.content.DialogInterface;

/**
 * Shared dialog listener that only dismisses.
 */
public final class NoOpDismissListener implements DialogInterface.OnClickListener {
    public static final NoOpDismissListener instance = new NoOpDismissListener();

    @Override
    public final void onClick(final DialogInterface dlg, final int which) {
        // No operation
    }
}
