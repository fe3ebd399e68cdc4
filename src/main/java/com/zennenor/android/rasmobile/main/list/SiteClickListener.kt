/*
 * Handles clicks for the list screen's controls. Each instance is bound to one action number and
 * to the MainActivity it acts on. MainActivity builds one instance per control: 0 dismisses the
 * add chooser, 1 starts a QR scan, 2 to 5 open the push list, TFA list, settings and list editor,
 * 6 and 7 open and close search, and 8 to 10 open site add for address, FEN or QR. Views are
 * reached through the activity's getCachedView, and screens started for a result report back to
 * its onActivityResult.
 */
package com.zennenor.android.rasmobile.main.list

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.resource.ids.ViewIds
import app.site.ui.SiteIconHelper
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.zxing.integration.android.IntentIntegrator
import com.zennenor.android.inexmobileplus.R
import com.zennenor.android.rasmobile.add.SiteAddActivity
import com.zennenor.android.rasmobile.add.barcode.CustomBarcodeCaptureActivity
import com.zennenor.android.rasmobile.main.listedit.ListEditActivity
import com.zennenor.android.rasmobile.push.PushListActivity
import com.zennenor.android.rasmobile.setting.SettingActivity
import com.zennenor.android.rasmobile.tfa.TFAListActivity

/**
 * The action number picks the handler.
 */
class SiteClickListener(private val action: Int, private val target: MainActivity) : View.OnClickListener {
    /**
     * An action number with no branch does nothing.
     */
    override fun onClick(view: View) {
        when (action) {
            // Closes the add chooser.
            0 -> MainActivity.closeSiteAddSelect(target)
            // Each add choice starts SiteAddActivity with its ADD_TYPE under request 20, then
            // closes the chooser. A successful add makes the list scroll to its last row.
            10 -> {
                val intent = Intent(target, SiteAddActivity::class.java)
                intent.putExtra("ADD_TYPE", "qr")
                target.startActivityForResult(intent, 20)
                MainActivity.closeSiteAddSelect(target)
            }
            9 -> {
                val intent = Intent(target, SiteAddActivity::class.java)
                intent.putExtra("ADD_TYPE", "fen")
                target.startActivityForResult(intent, 20)
                MainActivity.closeSiteAddSelect(target)
            }
            8 -> {
                val intent = Intent(target, SiteAddActivity::class.java)
                intent.putExtra("ADD_TYPE", "address")
                target.startActivityForResult(intent, 20)
                MainActivity.closeSiteAddSelect(target)
            }
            // Closes search. It clears the text, which also runs the text watcher's filter, hides
            // the search bar and keyboard, and shows the title buttons again.
            7 -> {
                (target.getCachedView(ViewIds.listSearchEditText) as TextInputEditText).setText("")

                (target.getCachedView(ViewIds.listSearchLayout) as ConstraintLayout).visibility = View.INVISIBLE

                val searchEditText: View = target.getCachedView(ViewIds.listSearchEditText) as TextInputEditText
                val window = target.window
                val imm = target.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(searchEditText.windowToken, 0)
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

                (target.getCachedView(ViewIds.titleSiteSearchButton) as MaterialButton).visibility = View.VISIBLE
                (target.getCachedView(ViewIds.titleSiteArrangementButton) as MaterialButton).visibility = View.VISIBLE
                target.siteAdapter?.resetFilter()

            }
            // Opens search. It hides the title buttons, fades in the search bar, focuses the box
            // and shows the keyboard, resizing the window for it.
            6 -> {

                (target.getCachedView(ViewIds.titleSiteArrangementButton) as MaterialButton).visibility = View.INVISIBLE

                (target.getCachedView(ViewIds.titleSiteSearchButton) as MaterialButton).visibility = View.INVISIBLE

                MainActivity.runTitleExpand(target, target.getCachedView(ViewIds.listSearchLayout) as ConstraintLayout)

                val searchEditText: EditText = target.getCachedView(ViewIds.listSearchEditText) as TextInputEditText
                val window = target.window
                if (searchEditText is TextInputEditText) {
                    searchEditText.requestFocus()
                }
                val imm = target.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(searchEditText, 0)
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

                // Filters with an empty query, so search starts from the full list.
                target.siteAdapter?.filter("")

            }
            5 -> target.startActivityForResult(Intent(target, ListEditActivity::class.java), 10)
            4 -> target.startActivity(Intent(target, SettingActivity::class.java))
            3 -> target.startActivity(Intent(target, TFAListActivity::class.java))
            // Resets the push icon to its plain look, the same as the relay's false state, before
            // the push list opens.
            2 -> {
                val intent = Intent(target, PushListActivity::class.java)
                (target.getCachedView(ViewIds.pushButton) as AppCompatImageView)
                    .setImageDrawable(ContextCompat.getDrawable(target, R.drawable.ic_01_list_push))
                (target.getCachedView(ViewIds.pushButton) as AppCompatImageView)
                    .setColorFilter(SiteIconHelper.resolveThemeAttr(target, R.attr.RC_listMenuIcon))
                (target.getCachedView(ViewIds.pushButton) as AppCompatImageView).setBackgroundResource(0)
                target.startActivity(intent)

            }
            // Starts a QR-only scan in CustomBarcodeCaptureActivity under request 40, which
            // onActivityResult handles. Orientation is not locked and the beep is off.
            1 -> {
                val integrator = IntentIntegrator(target)
                integrator.addExtra("SCAN_ORIENTATION_LOCKED", false)
                integrator.setCaptureActivity(CustomBarcodeCaptureActivity::class.java)
                integrator.addExtra("BEEP_ENABLED", false)
                integrator.setDesiredBarcodeFormats(listOf("QR_CODE"))
                integrator.setRequestCode(40)
                integrator.initiateScan()
            }
        }
    }

}
