/*
 * Shared button handler with an empty onClick, so pressing its button only closes the dialog.
 */
package com.zennenor.android.rasmobile.tfa;

import android.content.DialogInterface;

public final class TFADismissListener implements DialogInterface.OnClickListener {
    public static final TFADismissListener INSTANCE = new TFADismissListener();

    @Override
    public final void onClick(DialogInterface dialog, int id) {

    }
}
