/*
 * A dialog button listener that does nothing beyond the dialog's own dismissal.
 */
package com.zennenor.android.rasmobile.main.list

import android.content.DialogInterface

object NoOpDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {}
}
