/*
 * For dialog item 0 or 1, opens the dialer with a fixed number through the builder's context;
 * ACTION_DIAL does not place the call, and other items do nothing.
 */
package app.screen

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class DialPhoneClickListener(private val builder: MaterialAlertDialogBuilder) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val intent = when (which) {
            0 -> Intent(Intent.ACTION_DIAL, Uri.parse("tel:119"))
            1 -> Intent(Intent.ACTION_DIAL, Uri.parse("tel:112"))
            else -> return
        }
        builder.context.startActivity(intent)
    }
}
