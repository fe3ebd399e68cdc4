/*
 * Shows the registered sites in a RecyclerView and routes the actions on them, such as live,
 * playback, detail, service, delete, search and add. Buttons get SiteClickListener instances with
 * action numbers, and most views are reached through getCachedView, which SiteClickListener also
 * uses. Other screens are started with request codes that onActivityResult sorts out afterwards,
 * and it refreshes the adapter each time. Deep links, QR results and push intents all lead into
 * openLink or a direct screen start. At launch it may offer to import data from an older app, and
 * it walks sites with supportSyraRa one at a time through scanSites, SiteScanCallback and
 * onSiteListChanged, which share pendingPosition and isPendingRefresh.
 */
package com.zennenor.android.rasmobile.main.list

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.resource.ids.ViewIds
import app.ui.setting.SettingsFragment
import app.settings.AppSettings
import app.session.ConnectionSession
import app.cybebex.PushMessageCache
import app.ras.device.DeviceRepository
import app.syrara.SyraRaControlView
import app.syrara.SyraRaStatusCache
import app.syrara.SyraRaController
import app.syrara.ShowControlsRunnable
import app.syrara.SyraRaStatusListener
import app.ui.animation.AlphaFadeListener
import app.ui.animation.BaseActivity
import app.ui.animation.FadeAlphaListener
import app.ui.animation.TitleCollapseListener
import app.common.shared.core.ui.sitelist.SiteListAdapter
import app.common.shared.core.ui.sitelist.SiteScanCallback
import app.ras.device.PriorityComparator
import app.site.ui.NetworkUtils
import app.site.ui.ConnectionInfoFactory
import app.site.ui.ChannelNames
import app.site.ui.ObservableValue
import app.site.ui.SiteAddIntentType
import app.site.ui.GridLayout2
import app.site.ui.SiteIconHelper
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.zxing.integration.android.IntentIntegrator
import com.zennenor.android.inexmobileplus.R
import com.zennenor.android.redx.device.RjScan
import com.zennenor.android.redx.rp.RpStruct
import com.zennenor.android.redx.rp.RpType
import com.zennenor.android.redx.util.RjUtil
import com.zennenor.android.rasmobile.add.SiteAddActivity
import com.zennenor.android.rasmobile.live.LiveActivity
import com.zennenor.android.rasmobile.main.detail.SiteDetailActivity
import com.zennenor.android.rasmobile.main.inex.INEXServiceActivity
import com.zennenor.android.rasmobile.play.PlayActivity
import com.zennenor.android.rasmobile.push.PushListActivity
import com.zennenor.android.rasmobile.setting.SettingActivity
import com.zennenor.android.rasmobile.util.App
import io.reactivex.disposables.Disposable
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.InputStreamReader
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : BaseActivity(), SiteListAdapter.SiteListAdapterListener {

    /**
     * Built in onCreate over DeviceRepository.devices and null until then, so callers reach it
     * with ?.
     */
    var siteAdapter: SiteListAdapter? = null
    /**
     * Set by onSiteListChanged while a scan runs; scanSites stops checking further devices once it
     * is true. onCreate clears it before starting a scan.
     */
    var isPendingRefresh = false
    /**
     * Created on the first showSyraRa call and reused afterwards; its enabled flag decides what
     * back does.
     */
    var syraRaOverlay: SyraRaControlView? = null
    /** The push button's subscription to pushStateRelay, disposed in onDestroy. */
    private var pushStateSubscription: Disposable? = null
    /**
     * Count of sites checked in the current scan. It is -1 when no scan runs, set to 0 when
     * onCreate starts one and raised by scanSites per checked site; onSiteListChanged acts only
     * while it is 0 or more.
     */
    var pendingPosition = -1
    /**
     * Lazily created map from view id to view, filled by getCachedView.
     */
    var viewCache: HashMap<Int, View?>? = null

    /**
     * Opens the control panel for one site. It clears and hides the search, hides the keyboard and
     * the add button, dims the screen, slides the panel in and asks SyraRaController for the
     * site's status.
     */
    override fun showSyraRa(siteIndex: Int) {
        if(syraRaOverlay == null) {
            // Each callback wraps its UI work in runOnUiThread, which runs it at once on the UI
            // thread or posts it there from any other thread.
            syraRaOverlay =  SyraRaControlView(this, findViewById<ViewGroup>(android.R.id.content), object:
                SyraRaControlView.SyraRaControlListener {
                override fun onRefresh() {
                    runOnUiThread {
                        showLoading("", true, getString(R.string.RS_CANCEL), true)
                    }
                }

                override fun onComplete() {
                    runOnUiThread {
                        siteAdapter?.notifyDataSetChanged()
                        hideLoading(true)
                    }
                }

                override fun onClose() {
                    runOnUiThread {
                        siteAdapter?.notifyDataSetChanged()
                        // Closing the panel also runs hideSiteAddLayout and shows the add button
                        // again, undoing the hide done further down.
                        hideSiteAddLayout()
                        (getCachedView(ViewIds.addFloatingButton) as FloatingActionButton).show()
                    }
                }
            })
        }
        (getCachedView(ViewIds.listSearchEditText) as TextInputEditText).setText("")
        (getCachedView(ViewIds.listSearchLayout) as ConstraintLayout).visibility = View.INVISIBLE
        val view = findViewById<View>(android.R.id.content)
        val activityWindow = window
        // Hides any keyboard the search box opened and keeps it hidden when the window regains
        // focus.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
        activityWindow?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        (getCachedView(ViewIds.titleSiteSearchButton) as MaterialButton).visibility = View.VISIBLE
        (getCachedView(ViewIds.titleSiteArrangementButton) as MaterialButton).visibility = View.VISIBLE

        // Drops the search filter so the whole list shows behind the panel; the search text was
        // cleared just above.
        siteAdapter?.resetFilter()
        (getCachedView(ViewIds.addFloatingButton) as FloatingActionButton).hide()
        // Dims the content behind the panel with the theme's dim colour.
        setOverlayColor(SiteIconHelper.resolveThemeAttr(this, R.attr.RC_blackDim65))

        syraRaOverlay?.let {
            it.enabled = true
            // lastStatusId must be set before the panel's buttons and the status request, which
            // work on this site.
            SyraRaStatusCache.lastStatusId = siteIndex
            it.view.bringToFront()
            it.view.visibility = View.VISIBLE
            // The button bar's measured height is the slide distance. Before the first layout that
            // height is 0, so 90dp is used instead, which is 270 px on a screen with density 3.
            var y = (it.view.findViewById<ConstraintLayout>(ViewIds.syraRaControlButtonLayout)).height.toFloat()
            if(y <= 0) {
                y = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    90f,
                    it.context.resources.displayMetrics
                )
            }
            // Shows the cached status for the site at once; checkStatus below then requests the
            // current one.
            it.updateStatusText(SyraRaStatusCache.getStatus(siteIndex))
            // Jumps the panel down by its own height with no duration. ShowControlsRunnable then
            // runs when this instant move ends.
            it.view
                .findViewById<ConstraintLayout>(ViewIds.syraRaControlButtonLayout)
                .animate()
                .translationY(y)
                .withLayer()
                .setDuration(0)
                .withEndAction(ShowControlsRunnable(it))

            // Requests the status for the same site whose id was just stored in lastStatusId.
            SyraRaController.checkStatus(siteIndex, SyraRaStatusListener(it))
        }
    }

    /**
     * Back closes the add chooser first, then an open control panel, and only then finishes the
     * activity.
     */
    override fun handleBackPressed() {
        if((getCachedView(ViewIds.siteAddSelectLayout) as ConstraintLayout).visibility == View.VISIBLE) {
            hideSiteAddSelect()
        }
        else if(syraRaOverlay?.enabled == true) {
            syraRaOverlay?.closeControl()
        } else {
            finish()
        }
    }

    /**
     * Push and TFA buttons stay hidden until their unlock setting is true. Push also needs
     * build support. Both settings default to false.
     */
    fun updateButtonVisibility() {
        // Preferences are read on each call, so a change made in the settings screen shows when
        // onResume calls this again.
        val unlockTFAFunction = PreferenceManager.getDefaultSharedPreferences(App.instance.applicationContext)
            .getBoolean(App.instance.applicationContext.getString(R.string.RK_SETTING_BOOL_UNLOCK_TFA_FUNCTION), false)
        (getCachedView(ViewIds.tfaButton) as AppCompatImageView).visibility =
            if (!unlockTFAFunction) View.GONE else View.VISIBLE
        val unlockPushFunction = PreferenceManager.getDefaultSharedPreferences(App.instance.applicationContext)
            .getBoolean(App.instance.applicationContext.getString(R.string.RK_SETTING_BOOL_UNLOCK_PUSH_FUNCTION), false)
        (getCachedView(ViewIds.pushButton) as AppCompatImageView).visibility =
            if (!unlockPushFunction || !AppSettings.isSupportPush()) View.GONE else View.VISIBLE
    }

    /**
     * Each request code matches a screen started here or by SiteClickListener. Whatever the
     * branch, the adapter is refreshed at the end.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Restore data
            11 -> {
                // Reads the picked file through its file descriptor and joins the lines with no
                // separator, so lines '{"a":' and '1}' give '{"a":1}'. A missing uri, an
                // unreadable file or any exception leaves the string empty.
                var jsonString = ""
                if (data != null) {
                    try {
                        val uri = data.data
                        val parcelFileDescriptor = uri?.let { contentResolver.openFileDescriptor(it, "r") }
                        val fileDescriptor = parcelFileDescriptor?.fileDescriptor
                        if (fileDescriptor != null) {
                            val inputStream = FileInputStream(fileDescriptor)
                            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
                            val lines: List<String> = bufferedReader.readLines()
                            for (line in lines) {
                                jsonString = jsonString.plus(line)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Non-empty text goes to SettingActivity under the old MIME type as
                // MIGRATION_DATA. An empty one, including a pick that returned no data, shows the
                // failure toast.
                if (!jsonString.isEmpty()) {

                    val intent = Intent(this, SettingActivity::class.java)
                    intent.type = AppSettings.getOldMimeType()
                    intent.putExtra("MIGRATION_DATA", jsonString)
                    this.startActivity(intent)
                } else {
                    Toast.makeText(
                        this,
                        this.getString(R.string.RS_IMPORT_PREVIOUS_APP_DATA_FAIL_DESCRIPTION),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            // Both refresh the button visibility. Only a successful site add also scrolls to the
            // last row.
            10, 20 // List edit, site add
            -> {
                if (resultCode == RESULT_OK && requestCode == 20) {
                    // The scroll is posted 100 ms later on the main looper. With 5 devices it
                    // targets position 4.
                    Handler().postDelayed(
                        {
                            (getCachedView(ViewIds.siteRecyclerView) as RecyclerView).smoothScrollToPosition(
                                DeviceRepository.INSTANCE.deviceCount() - 1
                            )
                        },
                        100
                    )
                }
                updateButtonVisibility()
            }
            // Results from the INEX service, live and playback screens are passed to
            // exitWithResult with both codes.
            60, 100, 110
            -> exitWithResult(requestCode, resultCode)
            // SiteDetail
            30 -> {
                // Rebuilds filteredSites from allSites with the current query. With query 'cam', a
                // site named 'Lobby Cam' or with an address holding 'CAM' is kept, because
                // contains ignores case here.
                val adapter = siteAdapter
                if (adapter != null) {
                    adapter.filteredSites.clear()

                    if (adapter.query.isEmpty()) {
                        adapter.filteredSites.addAll(adapter.allSites)
                    } else {
                        for (i in adapter.allSites.indices) {
                            if (adapter.allSites[i].name.contains(adapter.query, true)
                                || adapter.allSites[i].address.contains(adapter.query, true)
                            ) {
                                adapter.filteredSites.add(adapter.allSites[i])
                            }
                        }
                        // Only filtered results are sorted with PriorityComparator; with an empty
                        // query the order of allSites is kept.
                        adapter.filteredSites.sortWith(PriorityComparator())
                    }
                    adapter.notifyDataSetChanged()
                }
            }
            40 // Qr data
            -> if (data != null) {
                // Parses the result of the QR scan started by SiteClickListener action 1. Null
                // contents do nothing.
                val result = IntentIntegrator.parseActivityResult(resultCode, data)
                if (result.contents != null) {
                    val parseData = RjUtil.getInstance().parseURI(result.contents)
                    openLink(parseData)
                }
            }
            else -> { }
        }
        siteAdapter?.notifyDataSetChanged()
    }

    /**
     * Builds the list screen and wires its controls. It then handles the launch intent, offers the
     * old-app import and starts the status scan, in that order.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentLayout(R.layout.layout_activity_sitelist, true)
        this.setSupportActionBar(getCachedView(ViewIds.siteToolbar) as Toolbar)
        // The !! relies on setSupportActionBar above having installed the toolbar.
        this.supportActionBar!!.setDisplayShowCustomEnabled(true)
        this.supportActionBar!!.setDisplayShowTitleEnabled(true)
        (getCachedView(ViewIds.siteToolbar) as Toolbar).bringToFront()
        (getCachedView(ViewIds.titleBelowButtonLayout) as ConstraintLayout).bringToFront()
        // The KTT target shows an image title instead of the text title; the offset listener below
        // picks the same view.
        if (AppSettings.isTargetName("KTT")) {
            (getCachedView(ViewIds.titleTextView) as AppCompatTextView).visibility = View.GONE
            (getCachedView(ViewIds.titleImageView) as AppCompatImageView).visibility = View.VISIBLE
        } else {
            (getCachedView(ViewIds.titleTextView) as AppCompatTextView).visibility = View.VISIBLE
            (getCachedView(ViewIds.titleImageView) as AppCompatImageView).visibility = View.GONE
        }
        (getCachedView(ViewIds.titleAppBarLayout) as AppBarLayout)
            .addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
                // Remembers the current state so each animation runs once per crossing of the
                // threshold, not on every offset change.
                var collapsed = false
                override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                    val scrollRange = appBarLayout.minimumHeightForVisibleOverlappingContent
                    // Collapses once the bar has scrolled past 20% of its range. With range 200,
                    // offset -50 gives 0.25 and collapses, and offset -30 gives 0.15 and expands
                    // again; exactly 0.2 changes nothing.
                    if (!collapsed && abs(verticalOffset) / scrollRange.toFloat() > 0.2f) {
                        collapsed = true
                        // Ends any running title animation first, so only the new one plays.
                        runTitleCollapseAnimators(this@MainActivity)
                        val titleView: View = if (AppSettings.isTargetName("KTT")) {
                            getCachedView(ViewIds.titleImageView) as AppCompatImageView
                        } else {
                            getCachedView(ViewIds.titleTextView) as AppCompatTextView
                        }
                        runTitleCollapse(this@MainActivity, titleView)
                    }
                    if (collapsed && abs(verticalOffset) / scrollRange.toFloat() < 0.2f) {
                        collapsed = false
                        runTitleCollapseAnimators(this@MainActivity)
                        val titleView: View = if (AppSettings.isTargetName("KTT")) {
                            getCachedView(ViewIds.titleImageView) as AppCompatImageView
                        } else {
                            getCachedView(ViewIds.titleTextView) as AppCompatTextView
                        }
                        runTitleExpand(
                            this@MainActivity,
                            titleView
                        )
                    }
                }
            })

        // The adapter takes the repository's device list as its data.
        val sites = DeviceRepository.devices
        siteAdapter = SiteListAdapter(this, this, sites)
        (getCachedView(ViewIds.siteRecyclerView) as RecyclerView).adapter =
            siteAdapter
        val layoutManager = LinearLayoutManager(applicationContext)
        (getCachedView(ViewIds.siteRecyclerView) as RecyclerView).layoutManager =
            layoutManager
        val animator: SimpleItemAnimator = DefaultItemAnimator()
        // Turns off the change cross-fade, so the many notifyDataSetChanged calls redraw rows
        // without that animation.
        animator.supportsChangeAnimations = false
        (getCachedView(ViewIds.siteRecyclerView) as RecyclerView).itemAnimator = animator
        (getCachedView(ViewIds.titleSiteArrangementButton) as MaterialButton).setOnClickListener(
            SiteClickListener(5, this)
        )
        (getCachedView(ViewIds.titleSiteSearchButton) as MaterialButton).setOnClickListener(
            SiteClickListener(6, this)
        )
        (getCachedView(ViewIds.listSearchCloseButton) as MaterialButton).setOnClickListener(
            SiteClickListener(7, this)
        )
        (getCachedView(ViewIds.listSearchEditText) as TextInputEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Filters on every text change, including the clears done when the panel or the
                // add chooser opens.
                siteAdapter?.filter(charSequence.toString())
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        (getCachedView(ViewIds.listSearchEditText) as TextInputEditText).setOnEditorActionListener(
            TextView.OnEditorActionListener { v, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    (getCachedView(ViewIds.listSearchEditText) as TextInputEditText).clearFocus()
                    // On Done the box loses focus and the keyboard is hidden and kept hidden.
                    // Returning true consumes the action; other actions return false for default
                    // handling.
                    val activityWindow = window
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                    activityWindow?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                    return@OnEditorActionListener true
                }
                false
            })
        (getCachedView(ViewIds.siteAddAddressButtonLayout) as LinearLayout).setOnClickListener(
            SiteClickListener(8, this)
        )
        (getCachedView(ViewIds.siteAddFENButtonLayout) as LinearLayout).setOnClickListener(
            SiteClickListener(9, this)
        )
        (getCachedView(ViewIds.siteAddQRButtonLayout) as LinearLayout).setOnClickListener(
            SiteClickListener(10, this)
        )
        (getCachedView(ViewIds.siteAddSelectLayout) as ConstraintLayout).setOnClickListener(
            SiteClickListener(0, this)
        )
        (getCachedView(ViewIds.addFloatingButton) as FloatingActionButton).setOnClickListener {
            // The add button resets the search the same way showSyraRa does, then brings the add
            // chooser above the list.
            v -> (getCachedView(ViewIds.listSearchEditText) as TextInputEditText).setText("")
            (getCachedView(ViewIds.listSearchLayout) as ConstraintLayout).visibility = View.INVISIBLE
            val activityWindow = window
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
            activityWindow?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            (getCachedView(ViewIds.titleSiteSearchButton) as MaterialButton).visibility = View.VISIBLE
            (getCachedView(ViewIds.titleSiteArrangementButton) as MaterialButton).visibility = View.VISIBLE
            siteAdapter?.resetFilter()
            (getCachedView(ViewIds.addFloatingButton) as FloatingActionButton).hide()
            (getCachedView(ViewIds.siteAddSelectLayout) as ConstraintLayout).bringToFront()
            (getCachedView(ViewIds.siteAddSelectLayout) as ConstraintLayout).visibility = View.VISIBLE
            // As in showSyraRa, the panel falls back to 90dp when it has not been laid out yet.
            // It jumps off screen, then slides up over 150 ms.
            var endScroll = (getCachedView(ViewIds.siteAddSelectButtonLayout) as ConstraintLayout).height.toFloat()
            if(endScroll <= 0) {
                endScroll = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    90f,
                    resources.displayMetrics
                )
            }
            setOverlayColor(SiteIconHelper.resolveThemeAttr(this, R.attr.RC_blackDim65))
            (getCachedView(ViewIds.siteAddSelectButtonLayout) as ConstraintLayout)
                .animate()
                .translationY(endScroll)
                .withLayer()
                .setDuration(0)
                .withEndAction {
                    (getCachedView(ViewIds.siteAddSelectButtonLayout) as ConstraintLayout)
                        .animate()
                        .translationY(0f)
                        .withLayer()
                        .setDuration(150)
                        .start()
                }
        }
        (getCachedView(ViewIds.addFloatingButton) as FloatingActionButton).bringToFront()
        (getCachedView(ViewIds.scanButton) as AppCompatImageView).setOnClickListener(
            SiteClickListener(1, this)
        )
        // Without push support the push button is removed and no subscription is made.
        if (AppSettings.isSupportPush()) {

            // The companion relay would keep this screen; onDestroy disposes the subscription.
            pushStateSubscription = pushStateRelay.observable.doOnNext { value ->
                if (value) {
                    (getCachedView(ViewIds.pushButton) as AppCompatImageView).setBackgroundResource(R.drawable.style_push_circle_background_red)
                } else {
                    (getCachedView(ViewIds.pushButton) as AppCompatImageView)
                        .setImageDrawable(ContextCompat.getDrawable(this@MainActivity, R.drawable.ic_01_list_push))
                    (getCachedView(ViewIds.pushButton) as AppCompatImageView)
                        .setColorFilter(SiteIconHelper.resolveThemeAttr(this@MainActivity, R.attr.RC_listMenuIcon))
                    (getCachedView(ViewIds.pushButton) as AppCompatImageView).setBackgroundResource(0)
                }
            }.subscribe()
            (getCachedView(ViewIds.pushButton) as AppCompatImageView).setOnClickListener(
                SiteClickListener(2, this)
            )
        } else {
            (getCachedView(ViewIds.pushButton) as AppCompatImageView).visibility =
                View.GONE
        }
        (getCachedView(ViewIds.tfaButton) as AppCompatImageView).setOnClickListener(
            SiteClickListener(3, this)
        )
        updateButtonVisibility()
        (getCachedView(ViewIds.settingButton) as AppCompatImageView).setOnClickListener(
            SiteClickListener(4, this)
        )
        (getCachedView(ViewIds.listSearchLayout) as ConstraintLayout).bringToFront()
        (getCachedView(ViewIds.titleSiteArrangementButton) as MaterialButton).bringToFront()
        // MAIN_TYPE says what the launch intent asks for. A missing value or 'normal' just shows
        // the list.
        val mainType = intent.getStringExtra("MAIN_TYPE")
        if (mainType != null) {
            when (mainType) {
                "push_ras" -> {
                    // The push key is required, so a missing extra throws at the !!. The cached
                    // message's site key must be 0 or more to open the push list with request 50,
                    // which has no branch in onActivityResult beyond the final list refresh.
                    val rasPushKey = intent.getStringExtra("RAS_CONNECT_PUSH_KEY")!!
                    val connectKey = PushMessageCache.INSTANCE.findById(rasPushKey).device.siteKey.toInt()
                    if (connectKey >= 0) {
                        val intent = Intent(this, PushListActivity::class.java)
                        intent.putExtra("RAS_CONNECT_PUSH_KEY", rasPushKey)
                        startActivityForResult(intent, 50)
                    }
                }
                "push_inex" -> {
                    // A missing primary key reads as -1 and skips the service screen.
                    val inexConnectKey = intent.getIntExtra("INEX_CONNECT_PRIMARY_KEY", -1)
                    val inexActionAckEventKey = intent.getStringExtra("INEX_ACTION_ACK_EVENT_KEY")
                    if (inexConnectKey >= 0) {
                        NetworkUtils.checkNetwork(
                            this,
                            DeviceRepository.INSTANCE.findByPrimaryKey(inexConnectKey).isFenAddressType
                        ) {
                            val intent = Intent(this@MainActivity, INEXServiceActivity::class.java)
                            intent.putExtra("INEX_ACTION_ACK_EVENT_KEY", inexActionAckEventKey)
                            // The device is selected in the session before INEXServiceActivity
                            // starts.
                            ConnectionSession.selectRegisteredDevice(inexConnectKey)
                            this@MainActivity.startActivityForResult(intent, 60)
                        }
                    }
                }
                "link" -> {
                    // The deep link text is parsed into link data and handled like a scanned QR
                    // link.
                    val deepLink = intent.getStringExtra("DEEP_LINK")
                    Log.d("APPLINK", "MAINACTIVITY - ${deepLink.toString()}")
                    val parseData = RjUtil.getInstance().parseURI(deepLink)
                    openLink(parseData)
                }
                "normal" -> {
                }
            }
        }
        // With no stored device, looks for an installed older app to import from.
        if (DeviceRepository.INSTANCE.deviceCount() == 0) {
            // OLD APP CHECK
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = AppSettings.getOldMimeType()
            // Keeps the text after '?id=' in each store link as a package id. A link without it
            // adds nothing.
            val globalUrl = getString(R.string.android_old_store_link_global).split("?id=")
            val koreaUrl = getString(R.string.android_old_store_link_kor).split("?id=")
            val searchUrl = ArrayList<String>()
            if (globalUrl.size > 1) {
                searchUrl.add(globalUrl[1])
            }
            if (koreaUrl.size > 1) {
                searchUrl.add(koreaUrl[1])
            }
            // Lists apps that answer ACTION_PICK for the old MIME type. A package whose name
            // contains one of the ids is kept, and the last match wins.
            val activities = this.packageManager.queryIntentActivities(intent, 0)
            var installedApp = ""
            var installedExceptionApp = ""
            for (info in activities) {
                for (url in searchUrl) {
                    if (info.activityInfo.packageName.contains(url)) {
                        installedApp = info.activityInfo.packageName
                    }
                }
            }
            var appMimeType = AppSettings.getOldMimeType()
            // For the IDIS target, a match under the second MIME type overrides the first search
            // and switches the MIME type used for the import.
            if (AppSettings.isTargetName("IDIS")) {
                val checkIntent = Intent(Intent.ACTION_PICK)
                checkIntent.type = "application/irasmobile"
                for (info in this.packageManager.queryIntentActivities(checkIntent, 0)) {
                    if (info.activityInfo.packageName.contains("com.zennenor.android.irasmobilekorea")) {
                        installedExceptionApp = info.activityInfo.packageName
                    }
                }
                if (!installedExceptionApp.isBlank()) {
                    installedApp =  installedExceptionApp
                    appMimeType = "application/irasmobile"
                }
            }
            if (!installedApp.isBlank()) {
                // On confirm, the pick goes to the found package with the chosen MIME type under
                // request 11, whose result the restore branch reads.
                runOnUiThread {
                    MaterialAlertDialogBuilder(this)
                        .setTitle(R.string.RS_IMPORT_SETTINGS)
                        .setMessage(R.string.RS_IMPORT_PREVIOUS_APP_DATA)
                        .setPositiveButton(
                            R.string.RS_OK
                        ) { _, _ ->
                            val importSettingsIntent = Intent(Intent.ACTION_PICK)
                            importSettingsIntent.type = appMimeType
                            importSettingsIntent.setPackage(installedApp)
                            startActivityForResult(importSettingsIntent, 11)
                        }
                        .setNegativeButton(R.string.RS_CANCEL, NoOpDialogClickListener)
                        .show()
                }
            }
        }
        // The status scan runs only with at least one SyraRa device and IoT support.
        if (DeviceRepository.INSTANCE.countSyraRaDevices() > 0 && AppSettings.isSupportIot()) {
            isPendingRefresh = false
            // After 1 s the loader is shown on the main thread. The repository cursor and
            // pendingPosition are reset to 0, and the first scanSites call runs on an IO thread.
            CoroutineScope(Dispatchers.IO).launch {
                delay(1000)
                withContext(Dispatchers.Main) {
                    showLoading("", true, getString(R.string.RS_CANCEL), false)
                }
                DeviceRepository.cursor = 0
                pendingPosition = 0
                scanSites(this@MainActivity)
            }
        }
    }

    /**
     * Acts on parsed link data. For the G2CLIENT live and play types it first finds the stored
     * device and sets the grid. The link type's ordinal then selects a scan and connect, a site
     * add, live view or playback, and a null or unmatched type ends with the invalid-link toast.
     */
    fun openLink(parseData: RpStruct.LinkParseData) {
        var siteIndex = -1

        if(parseData.linkType == RpType.LinkType.LINK_TYPE_G2CLIENT_LIVE ||
            parseData.linkType == RpType.LinkType.LINK_TYPE_G2CLIENT_PlAY) {
            val name = parseData.deviceInfo.name
            val address = parseData.deviceInfo.address

            // A non-empty link name is compared with each stored address; failing that, the link
            // address is. The loops do not break, so the last matching device's key wins, and no
            // match shows the toast and returns.
            if (name.isNotEmpty()) {
                for (info in DeviceRepository.devices) {
                    if (name.compareTo(info.address) == 0) {
                        siteIndex = info.primaryKey
                    }
                }
            }

            if (siteIndex == -1) {
                for (info in DeviceRepository.devices) {
                    if (address.compareTo(info.address) == 0) {
                        siteIndex = info.primaryKey
                    }
                }
            }

            if (siteIndex == -1) {
                Toast.makeText(this, getString(R.string.RS_INVALID_LINK), Toast.LENGTH_SHORT).show()
                return
            }

            ConnectionSession.selectRegisteredDevice(siteIndex)

            // One channel opens a 1x1 grid on it, and more than one a 4x4 grid on the first. Zero
            // channels leave the layout as is.
            if (parseData.chsCount == 1) {
                val ch0 = parseData.getChs(0)
                ConnectionSession.setLayoutType(ch0, GridLayout2.GridSize.LAYOUT_1X1)
            } else if (parseData.chsCount > 1) {
                val ch0 = parseData.getChs(0)
                ConnectionSession.setLayoutType(ch0, GridLayout2.GridSize.LAYOUT_4X4)
            }
        }
        val linkType = parseData.linkType
        if (linkType != null) {
            // Dispatch on the link type's position in RpType.LinkType
            when (linkType.ordinal) {
                2, 3 ->
                {
                    // The loader stays up during the scan; the scan-failure path and the
                    // authentication callback hide it.
                    startLoading()

                    // A FEN address is scanned through the FEN server, anything else as IPv4.
                    val scanType = if (parseData.deviceInfo.addressType ==
                        RpType.AddressType.ADDRESS_TYPE_FEN) {
                        RpType.ScanType.SCAN_TYPE_FEN
                    } else {
                        RpType.ScanType.SCAN_TYPE_IPV4
                    }

                    // The listener is set before the scan is requested, so both callbacks see this
                    // link's data. A successful scan requests authentication with the link's
                    // credentials, and onDeviceAuthenticated then starts the screen.
                    RjScan.getInstance().setListener(object : RjScan.RjScanListener {
                        override fun onDeviceAuthenticated(info: RpStruct.DeviceInfo) {
                            runOnUiThread {
                                hideLoading(false)
                                var deviceInfo: RpStruct.DeviceInfo = info
                                if (info.isAuthenticated) {
                                    // For FEN devices the server address and port from the link
                                    // are copied into a rebuilt info.
                                    if (info.addressType == RpType.AddressType.ADDRESS_TYPE_FEN) {
                                        val builder = info.toBuilder()
                                        builder.setFenServerAddress(parseData.deviceInfo.fenServerAddress)
                                        builder.setFenServerPort(parseData.deviceInfo.fenServerPort)
                                        deviceInfo = builder.build()
                                    }

                                    // The session is reset and filled as a device connection,
                                    // named by the device name or, when that is empty, by its
                                    // address.
                                    ConnectionSession.reset()
                                    ConnectionSession.sessionData.connectionDataType = ConnectionSession.ConnectionDataType.CONNECTION_DATA_TYPE_DEVICE
                                    ConnectionSession.sessionData.previousDataType = ConnectionSession.ConnectionDataType.CONNECTION_DATA_TYPE_DEVICE
                                    ConnectionSession.sessionData.selectedName = if (deviceInfo.name.isNotEmpty()) deviceInfo.name else deviceInfo.address
                                    ConnectionSession.sessionData.deviceInfo = deviceInfo

                                    if (parseData.chsCount == 1) {
                                        ConnectionSession.setLayoutType(parseData.getChs(0), GridLayout2.GridSize.LAYOUT_1X1)
                                    }

                                    // A watch link opens LiveActivity with request 100, any other
                                    // link PlayActivity with 110; both results go to
                                    // exitWithResult.
                                    if (parseData.linkType == RpType.LinkType.LINK_TYPE_WATCH) {
                                        startActivityForResult(Intent(this@MainActivity, LiveActivity::class.java),100)
                                    } else {
                                        startActivityForResult(Intent(this@MainActivity, PlayActivity::class.java), 110)
                                    }

                                } else {
                                    // A failed authentication shows the text for authFailReason.
                                    Toast.makeText(this@MainActivity,
                                        ChannelNames.reasonText(
                                            this@MainActivity,
                                            RpType.RDisconnectReason.forNumber(info.authFailReason)
                                        ), Toast.LENGTH_SHORT).show()
                                }
                            }
                        }

                        override fun onScanFinished(success: Boolean, reason: RpType.ScanFinishReason, info: RpStruct.DeviceInfo) {
                            runOnUiThread {
                                if (success) {
                                    RjScan.getInstance().requestAuthenticate(
                                        parseData.deviceInfo.userId,
                                        parseData.deviceInfo.userPw,
                                        parseData.deviceInfo.isPasswordEncrypted
                                    )
                                } else {
                                    hideLoading(false)
                                    Toast.makeText(this@MainActivity, getString(R.string.RS_SCAN_FAIL), Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    })

                    // The scan itself is requested inside the checkNetwork callback.
                    NetworkUtils.checkNetwork(this, parseData.deviceInfo.addressType == RpType.AddressType.ADDRESS_TYPE_FEN) {
                        RjScan.getInstance().requestScan(
                            scanType,
                            parseData.deviceInfo.address,
                            parseData.deviceInfo.portWatch,
                            parseData.deviceInfo.fenServerAddress,
                            parseData.deviceInfo.fenServerPort
                        )
                    }
                    return
                }
                4 ->
                {
                    // Opens the site add screen filled in from the link. FEN links pass the FEN
                    // server address and port, and other links pass the watch port.
                    val addressType = parseData.deviceInfo.addressType
                    val addType = if (addressType ==
                        RpType.AddressType.ADDRESS_TYPE_FEN) {
                        SiteAddIntentType.SITE_ADD_INTENT_TYPE_FEN
                    } else {
                        SiteAddIntentType.SITE_ADD_INTENT_TYPE_ADDRESS
                    }
                    val intent = Intent(this, SiteAddActivity::class.java)
                    // The when has to cover every case to compile. The qr case is never picked
                    // here because addType is only FEN or address.
                    val typeString : String = when (addType) {
                        SiteAddIntentType.SITE_ADD_INTENT_TYPE_FEN -> "fen"
                        SiteAddIntentType.SITE_ADD_INTENT_TYPE_ADDRESS -> "address"
                        SiteAddIntentType.SITE_ADD_INTENT_TYPE_QR -> "qr"
                    }
                    intent.putExtra("ADD_TYPE", typeString)
                    intent.putExtra("ADD_ADDRESS", parseData.deviceInfo.address)
                    intent.putExtra("ADD_ACCOUNT_ID", parseData.deviceInfo.userId)
                    if (addressType == RpType.AddressType.ADDRESS_TYPE_FEN) {
                        intent.putExtra("ADD_FEN_ADDRESS", parseData.deviceInfo.fenServerAddress)
                        intent.putExtra("ADD_FEN_PORT", parseData.deviceInfo.fenServerPort)
                    } else {
                        intent.putExtra("ADD_PORT", parseData.deviceInfo.portWatch)
                    }

                    startActivityForResult(intent, 20)
                    return
                }
                5 ->
                {
                    startActivityForResult(Intent(this, LiveActivity::class.java), 100)
                    return
                }
                6 ->
                {
                    // A time with year 0 counts as no time and leaves the session time unchanged.
                    val parseTime = parseData.time
                    if (parseTime.year != 0) {
                        ConnectionSession.setDateTime(parseTime, parseData.timeShiftSecond,
                            parseData.loadAdjacentFrame,
                            parseData.segmentFirstOf)
                    }
                    startActivityForResult(Intent(this, PlayActivity::class.java), 110)
                    return
                }
            }
        }
        // Reached for a null link type or an ordinal with no branch.
        Toast.makeText(this, getString(R.string.RS_INVALID_LINK), Toast.LENGTH_SHORT).show()
    }

    /**
     * Hands the site to another app through a URI under the old app scheme. isPlay picks the watch
     * connection type, otherwise search, and the device's watch port is passed along.
     */
    fun openOldAppUri(siteIndex: Int, isPlay: Boolean) {
        val device = DeviceRepository.INSTANCE.findByPrimaryKey(siteIndex)
        val port = device.portWatch

        val connectionType = if (isPlay) ConnectionInfoFactory.ConnectionType.CONNECTION_TYPE_WATCH else ConnectionInfoFactory.ConnectionType.CONNECTION_TYPE_SEARCH
        val connectionInfo = ConnectionInfoFactory.instance.buildConnectInfo(device, connectionType)
        val appOldScheme = App.instance.applicationContext.getString(R.string.app_old_scheme)
        val uriString =
            RjUtil.getInstance().createUri(connectionInfo, isPlay, port, appOldScheme)
        val uri: Uri = Uri.parse(uriString)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intent)
    }

    /**
     * The old-app URI is forced only when development mode is on and its setting is set. Otherwise
     * a site with supportSearch opens PlayActivity with request 110, and other sites get the
     * unsupported-product toast.
     */
    override fun onLiveClicked(siteIndex: Int, checkAppInstalled: Boolean) {
        val isForceConnectOldAppUri =
            if (SettingsFragment.developmentEnabled) PreferenceManager.getDefaultSharedPreferences(App.instance.applicationContext).getBoolean(
                App.instance.applicationContext.getString(R.string.RK_SETTING_BOOL_DEVELOPMENT_FORCE_CONNECT_OLD_APP_URI),
                false
            ) else false
        if (isForceConnectOldAppUri) {
            openOldAppUri(siteIndex, false)
        } else {
            if (DeviceRepository.INSTANCE.findByPrimaryKey(siteIndex).supportSearch)
            {
                NetworkUtils.checkNetwork(this,  checkAppInstalled) {
                        ConnectionSession.selectRegisteredDevice(siteIndex)
                        startActivityForResult(Intent(this@MainActivity,
                            PlayActivity::class.java), 110)
                }
            }
            else {
                Toast.makeText(this, this.getString(R.string.RDISCONNECT_REASON_UNSUPPORTED_PRODUCT), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Uses the same forcing rule as onLiveClicked. Otherwise it opens LiveActivity with request
     * 100 after the network check, with no support check.
     */
    override fun onPlayClicked(siteIndex: Int, checkAppInstalled: Boolean) {
        val forceConnectOldAppUri =
            SettingsFragment.developmentEnabled && PreferenceManager.getDefaultSharedPreferences(App.instance.applicationContext).getBoolean(
                App.instance.applicationContext.getString(R.string.RK_SETTING_BOOL_DEVELOPMENT_FORCE_CONNECT_OLD_APP_URI),
                false
            )
        if (forceConnectOldAppUri) {
            openOldAppUri(siteIndex, true)
        } else {
            NetworkUtils.checkNetwork(this, checkAppInstalled) {
                ConnectionSession.selectRegisteredDevice(siteIndex)
                startActivityForResult(Intent(this@MainActivity, LiveActivity::class.java), 100)
            }
        }
    }

    /**
     * The site is selected inside the checkNetwork callback, right before the service screen
     * starts.
     */
    override fun onInexServiceClicked(siteIndex: Int, checkAppInstalled: Boolean) {
        NetworkUtils.checkNetwork(this, checkAppInstalled) {
            ConnectionSession.selectRegisteredDevice(siteIndex)
            startActivityForResult(Intent(this@MainActivity, INEXServiceActivity::class.java), 60)
        }
    }

    /**
     * Deletes by the adapter's index and then redraws the list.
     */
    override fun onDeleteClicked(index: Int) {
        DeviceRepository.INSTANCE.deleteDevice(index)
        siteAdapter?.notifyDataSetChanged()
    }

    override fun onSiteDetailClicked(index: Int) {
        ConnectionSession.selectRegisteredDevice(index)
        startActivityForResult(Intent(this, SiteDetailActivity::class.java), 30)
    }

    /**
     * Adapter listener callback. During a scan it sets isPendingRefresh, so scanSites checks no
     * further site. It also sets pendingPosition to -1, so later calls do nothing until the next
     * scan.
     */
    override fun onSiteListChanged() {
        if (pendingPosition >= 0) {
            isPendingRefresh = true
            pendingPosition = -1
            siteAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Looks up each id once with findViewById and keeps the view. A null result is stored too but
     * reads as absent, so that id is looked up again on the next call.
     */
    fun getCachedView(id: Int): View? {
        if(viewCache == null)
        {
            viewCache = HashMap<Int, View?>()
        }

        var view = viewCache?.get(id)

        if(view == null)
        {
            view = findViewById(id)
            viewCache?.put(id, view)
        }

        return view
    }

    /**
     * Hides the add chooser and brings back the add button. Back, the chooser's own buttons and
     * closeSiteAddSelect all use it.
     */
    fun hideSiteAddSelect() {
        hideSiteAddLayout()
        (getCachedView(ViewIds.siteAddSelectLayout) as ConstraintLayout).visibility = View.GONE
        (getCachedView(ViewIds.addFloatingButton) as FloatingActionButton).show()
    }

    override fun onDestroy() {
        // Disposes the push subscription before super, so the companion relay no longer reaches
        // this destroyed screen.
        pushStateSubscription?.dispose()
        super.onDestroy()
    }

    /**
     * Refreshes the rows and button visibility on return from another screen, such as settings.
     */
    override fun onResume() {
        super.onResume()
        siteAdapter?.notifyDataSetChanged()
        updateButtonVisibility()
    }

    companion object {

        // Drives the badge on the push button
        @JvmField
        val pushStateRelay =
            ObservableValue(
                false
            )

        /**
         * Clears listeners from earlier runs before adding new ones, so repeated collapses do not
         * stack listeners on the same animator.
         */
        fun runTitleCollapse(activity: MainActivity, v: View) {
            activity.titleCollapseAnimator.removeAllUpdateListeners()
            activity.titleCollapseAnimator.removeAllListeners()
            activity.titleCollapseAnimator.addUpdateListener(FadeAlphaListener(v))
            activity.titleCollapseAnimator.addListener(TitleCollapseListener(v))
            activity.titleCollapseAnimator.start()
        }

        /**
         * Makes the view visible before the fade-in and adds no end listener. SiteClickListener
         * action 6 also uses it to show the search bar.
         */
        fun runTitleExpand(activity: MainActivity, v: View) {
            activity.titleExpandAnimator.removeAllUpdateListeners()
            activity.titleExpandAnimator.removeAllListeners()
            v.visibility = View.VISIBLE
            activity.titleExpandAnimator.addUpdateListener(AlphaFadeListener(v))
            activity.titleExpandAnimator.start()
        }

        // Ends any running title animation before a new one starts
        fun runTitleCollapseAnimators(activity: MainActivity) {
            // end() jumps a running animator to its final values, so the view is in its finished
            // state before the next animation starts.
            if (activity.titleExpandAnimator.isStarted) {
                activity.titleExpandAnimator.end()
            }
            if (activity.titleCollapseAnimator.isStarted) {
                activity.titleCollapseAnimator.end()
            }
        }

        /**
         * Lets SiteClickListener close the chooser through the companion.
         */
        fun closeSiteAddSelect(activity: MainActivity) {
            activity.hideSiteAddSelect()
        }

        /**
         * Skips sites without self-guard. An empty name marks the end of the sites. The scan continues
         * through SiteScanCallback until the end or until isPendingRefresh is set, and then the
         * loader is hidden.
         */
        fun scanSites(activity: MainActivity)
        {
            // Advances the repository past devices without supportSyraRa. With devices A without
            // it and B with it, B is returned; an empty-named device stops the loop.
            var resScan = DeviceRepository.INSTANCE.nextDevice()
            while(resScan.name.length > 0 && !resScan.supportSyraRa) {
                resScan = DeviceRepository.INSTANCE.nextDevice()
            }

            // A found site is checked only if the scan was not interrupted. pendingPosition counts
            // it, the list is redrawn on the UI thread, and SiteScanCallback receives the activity
            // for the next step.
            if(resScan.name.length > 0 && !activity.isPendingRefresh) {
                activity.pendingPosition++
                activity.runOnUiThread {
                    activity.siteAdapter?.notifyDataSetChanged()
                }
                SyraRaController.checkStatus(resScan.primaryKey, SiteScanCallback(activity))
            } else {
                // At the end of the devices, or after an interruption, hides the loader and
                // redraws the list.
                activity.runOnUiThread {
                    activity.hideLoading(false)
                    activity.siteAdapter?.notifyDataSetChanged()
                }
            }
        }
    }
}
