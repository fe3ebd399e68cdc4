package app.tfa;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    /**
     * One shared stateless instance, used as the cancel button handler.
     */
    public static final NoOpDialogListener INSTANCE = new NoOpDialogListener();
    @Override
    public final void onClick(DialogInterface dialog, int which) {}
}
