/*
 * A shared no-op handler. It serves as the cancel button of the unregister confirmation dialog, so
 * that button only dismisses the dialog.
 */
package app.tfa;

import android.content.DialogInterface;

/**
 * 빈 다이얼로그 클릭 리스너
 */
public final class EmptyDialogListener implements DialogInterface.OnClickListener {
    public static final EmptyDialogListener INSTANCE = new EmptyDialogListener();
    @Override
    public final void onClick(DialogInterface dialog, int which) {}
}
