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
 * The action number picks the handler. Target must be a MainActivity, or every cast fails.
 */
class SiteClickListener(private val action: Int, private val target: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            // Closes the add chooser, as resetPendingRefresh only calls hideSiteAddSelect.
            0 -> MainActivity.resetPendingRefresh(target as MainActivity)
            // Codes 8 to 10 open site add with code 20 and close the chooser, so a successful add
            // scrolls to the new last row.
            10 -> {
                val intent = Intent(target as MainActivity, SiteAddActivity::class.java)
                intent.putExtra("ADD_TYPE", "qr")
                (target as MainActivity).startActivityForResult(intent, 20)
                MainActivity.resetPendingRefresh(target as MainActivity)
            }
            9 -> {
                val intent = Intent(target as MainActivity, SiteAddActivity::class.java)
                intent.putExtra("ADD_TYPE", "fen")
                (target as MainActivity).startActivityForResult(intent, 20)
                MainActivity.resetPendingRefresh(target as MainActivity)
            }
            8 -> {
                val intent = Intent(target as MainActivity, SiteAddActivity::class.java)
                intent.putExtra("ADD_TYPE", "address")
                (target as MainActivity).startActivityForResult(intent, 20)
                MainActivity.resetPendingRefresh(target as MainActivity)
            }
            // Closes search: it clears the text, hides the keyboard and restores the title buttons
            // and the full list.
            7 -> {
                ((target as MainActivity).getCachedView(ViewIds.listSearchEditText) as TextInputEditText).setText("")

                ((target as MainActivity).getCachedView(ViewIds.listSearchLayout) as ConstraintLayout).visibility = View.INVISIBLE

                val searchEditText: View = (target as MainActivity).getCachedView(ViewIds.listSearchEditText) as TextInputEditText
                val window = (target as MainActivity).window
                val imm = (target as MainActivity).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(searchEditText.windowToken, 0)
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

                ((target as MainActivity).getCachedView(ViewIds.titleSiteSearchButton) as MaterialButton).visibility = View.VISIBLE
                ((target as MainActivity).getCachedView(ViewIds.titleSiteArrangementButton) as MaterialButton).visibility = View.VISIBLE
                (target as MainActivity).siteAdapter?.resetFilter()

            }
            // Opens search: it hides the title buttons, fades in the search bar and shows the
            // keyboard with resize so the list stays visible.
            6 -> {

                ((target as MainActivity).getCachedView(ViewIds.titleSiteArrangementButton) as MaterialButton).visibility = View.INVISIBLE

                ((target as MainActivity).getCachedView(ViewIds.titleSiteSearchButton) as MaterialButton).visibility = View.INVISIBLE

                MainActivity.runTitleExpand(target as MainActivity, (target as MainActivity).getCachedView(ViewIds.listSearchLayout) as ConstraintLayout)

                val searchEditText: EditText = (target as MainActivity).getCachedView(ViewIds.listSearchEditText) as TextInputEditText
                val window = (target as MainActivity).window
                if (searchEditText is TextInputEditText) {
                    searchEditText.requestFocus()
                }
                val imm = (target as MainActivity).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(searchEditText, 0)
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

                (target as MainActivity).siteAdapter?.filter("")

            }
            5 -> (target as MainActivity).startActivityForResult(Intent(target as MainActivity, ListEditActivity::class.java), 10)
            4 -> (target as MainActivity).startActivity(Intent(target as MainActivity, SettingActivity::class.java))
            3 -> (target as MainActivity).startActivity(Intent(target as MainActivity, TFAListActivity::class.java))
            // Clears the red badge before opening the push list.
            2 -> {
                val intent1 = Intent(target as MainActivity, PushListActivity::class.java)
                ((target as MainActivity).getCachedView(ViewIds.pushButton) as AppCompatImageView)
                    .setImageDrawable(ContextCompat.getDrawable(target as MainActivity, R.drawable.ic_01_list_push))
                ((target as MainActivity).getCachedView(ViewIds.pushButton) as AppCompatImageView)
                    .setColorFilter(SiteIconHelper.resolveThemeAttr(target as MainActivity, R.attr.RC_listMenuIcon))
                ((target as MainActivity).getCachedView(ViewIds.pushButton) as AppCompatImageView).setBackgroundResource(0)
                (target as MainActivity).startActivity(intent1)

            }
            // Scans QR only, with the custom capture screen. The result comes back through code
            // 40.
            1 -> {
                val integrator = IntentIntegrator(target as MainActivity)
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
