/*
 * Dialog click listener whose onClick ignores both the dialog and the button.
 */
package com.zennenor.android.rasmobile.live

import android.content.DialogInterface

object EmptyClickListener: DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
