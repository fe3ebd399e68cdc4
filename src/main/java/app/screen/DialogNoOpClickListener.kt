/*
 * A shared singleton dialog click listener whose handler ignores every tap.
 */
package app.screen

import android.content.DialogInterface

object DialogNoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}
