/*
 * Connects to one service site's admin service and shows its devices, layouts and action-ack
 * events in one RecyclerView under three tabs. connect() registers this activity as both
 * RjServiceAdmin listeners and starts the connection on the IO dispatcher. onConnected stores the
 * channel id, and onFullyConnected copies the lists, builds the adapters and hides the progress.
 * The closing flag is shared by the back, cancel, disconnect and destroy paths, so a disconnect
 * reason is handed back to the caller only when this screen did not end the connection itself.
 * Live and playback are opened for a result, which is passed on through exitWithResult.
 */
package com.zennenor.android.rasmobile.main.inex

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.inex.adapter.DeviceAdapter
import app.inex.adapter.DeviceNameComparator
import app.inex.adapter.LayoutAdapter
import app.inex.adapter.LayoutNameComparator
import app.ras.device.DeviceEntry
import app.ras.device.DeviceRepository
import app.ras.settings.AppConfig
import app.resource.ids.ViewIds
import app.session.ConnectionSession
import app.site.ui.ChannelNames
import app.site.ui.ConnectionInfoFactory
import app.site.ui.SiteIconHelper
import app.ui.actionack.ActionAckAdapter
import app.ui.animation.BaseActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayout
import com.zennenor.android.inexmobileplus.R
import com.zennenor.android.rasmobile.live.LiveActivity
import com.zennenor.android.rasmobile.play.PlayActivity
import com.zennenor.android.redx.common.RjCore
import com.zennenor.android.redx.rp.RpStruct
import com.zennenor.android.redx.rp.RpType
import com.zennenor.android.redx.service.RjServiceAdmin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A service site (its admin service): connects through RjServiceAdmin, lists its devices and
 * layouts for live view and playback, and its action-ack events.
 */
class INEXServiceActivity : BaseActivity(), RjServiceAdmin.RjServiceAdminListener,
    RjServiceAdmin.RjActionAckListener, DeviceAdapter.DeviceListener, LayoutAdapter.LayoutListener,
    ActionAckAdapter.OnItemClickListener {

    /** Primary key of the service site; favourites are stored on its entry. */
    var siteKey = -1
    /**
     * This is the channel id from onConnected, and it stays -1 until then. Every disconnect call
     * checks that it is not negative.
     */
    var connectionId = -1
    /** Set when this screen itself ends the connection, so the disconnect is not reported. */
    var closing = false
    /** Event key of the ack a push asked for; it is opened once loaded. */
    var pendingAckKey = -1

    /**
     * The adapters and the indexOf lookups in selectServiceDevice and the layout handlers all work
     * on these lists. Any position is therefore relative to the lists as last filled, not to the
     * filtered ones.
     */
    val devices = ArrayList<RpStruct.RootDevice>()
    val layouts = ArrayList<RpStruct.RootLayout>()
    /**
     * Both adapters stay null until onFullyConnected. Before then, showTab can attach a null
     * adapter, and applyFilter returns without doing anything.
     */
    var deviceAdapter: DeviceAdapter? = null
    var layoutAdapter: LayoutAdapter? = null
    /**
     * It is built in onCreate over RjServiceAdmin's actionAckList, so it exists before any
     * listener callback can touch it.
     */
    lateinit var ackAdapter: ActionAckAdapter
    /** 0 devices, 1 layouts, 2 action acks. */
    var tabIndex = 0

    /** The site list reads the result as a disconnect reason, as from live and playback: logout is silent. */
    override fun onProgressCancelled() {
        // closing is set first so that an onDisconnected triggered by the disconnect neither
        // overwrites the logout result nor calls finish again.
        closing = true
        if (connectionId >= 0) RjServiceAdmin.getInstance().disconnect(connectionId)
        setResult(RpType.RDisconnectReason.RDISCONNECT_REASON_LOGOUT.number)
        finish()
    }

    override fun onBackAction() {
        // Back does not disconnect here; onDestroy does that after finish().
        closing = true
        setResult(RpType.RDisconnectReason.RDISCONNECT_REASON_LOGOUT.number)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.layout_activity_inex_service, true)

        // The caller selects the site first; for a registered site layoutIndex is its primary key.
        siteKey = ConnectionSession.sessionData.layoutIndex
        val site = DeviceRepository.INSTANCE.findByPrimaryKey(siteKey)
        if (DeviceRepository.INSTANCE.isNewDevice(site)) {
            finish()
            return
        }
        // The extra is a string. For example, "12" gives 12, while a missing or non-numeric value
        // such as "x" leaves -1.
        pendingAckKey = intent.getStringExtra("INEX_ACTION_ACK_EVENT_KEY")?.toIntOrNull() ?: -1

        findViewById<AppCompatTextView>(ViewIds.commonTopTitle).text = site.name
        findViewById<LinearLayout>(ViewIds.commonTopBackLayout).setOnClickListener { onBackAction() }

        val recyclerView = findViewById<RecyclerView>(R.id.inexServiceRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)

        ackAdapter = ActionAckAdapter(this, RjServiceAdmin.getInstance().actionAckList)
        ackAdapter.listener = this

        val tabLayout = findViewById<TabLayout>(R.id.inexServiceTabLayout)
        // Tabs are added in the order that tabIndex values expect.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.RS_DEVICE_LIST))
        tabLayout.addTab(tabLayout.newTab().setText(R.string.RS_LAYOUT))
        tabLayout.addTab(tabLayout.newTab().setText(R.string.RS_EVENT))
        // TabLayout selects the first tab while it is being added, before this listener exists.
        // The initial list is therefore attached by showTab(tabIndex) in onFullyConnected.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                showTab(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        findViewById<EditText>(R.id.inexServiceSearchEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Each edit filters again on the whole current text.
                applyFilter(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        connect(site)
    }

    fun connect(site: DeviceEntry) {
        // The cancel button on this progress leads to onProgressCancelled.
        showProgress("", true, getString(R.string.RS_CANCEL), false)
        val admin = RjServiceAdmin.getInstance()
        // setListener is overloaded, so each cast picks one overload. Both listeners are in place
        // before the connect starts.
        admin.setListener(this as RjServiceAdmin.RjServiceAdminListener)
        admin.setListener(this as RjServiceAdmin.RjActionAckListener)
        val info = ConnectionInfoFactory.instance
            .buildConnectInfo(site, ConnectionInfoFactory.ConnectionType.CONNECTION_TYPE_SERVICE_ADMIN)
        CoroutineScope(Dispatchers.IO).launch {
            // A FEN address is reached only once the FEN server is set.
            if (info.addressType != RpType.AddressType.ADDRESS_TYPE_FEN ||
                RjCore.getInstance().setFenServer(info.fenServerAddress, info.fenServerPort)
            ) {
                admin.connect(info, packageName, AppConfig.deviceId)
            } else {
                // If the FEN server cannot be set, onDisconnected is called directly from the IO
                // thread. It then finishes the screen with the unknown reason's number as the
                // result, unless closing is already set.
                onDisconnected(RpType.RDisconnectReason.RDISCONNECT_REASON_UNKNOWN)
            }
        }
    }

    fun showTab(index: Int) {
        // The tab is remembered so onFullyConnected can show it again. Search hides on the events
        // tab because applyFilter only touches devices and layouts.
        tabIndex = index
        findViewById<RecyclerView>(R.id.inexServiceRecyclerView).adapter = when (index) {
            0 -> deviceAdapter
            1 -> layoutAdapter
            else -> ackAdapter
        }
        findViewById<LinearLayout>(R.id.inexServiceSearchLayout).visibility =
            if (index < 2) View.VISIBLE else View.GONE
    }

    /** A search text shows only the matching names, in name order; an empty one the whole list. */
    fun applyFilter(text: String) {
        // Text typed before the connection completes is not lost, because onFullyConnected
        // reapplies the current search text.
        val deviceAdapter = deviceAdapter ?: return
        val layoutAdapter = layoutAdapter ?: return
        // filtering tells each adapter which list to use, and the filtered lists are refilled from
        // the full copies on every call. For example, "cam" keeps names containing "Cam" or "CAM",
        // since the match ignores case.
        deviceAdapter.filtering = text.isNotEmpty()
        layoutAdapter.filtering = text.isNotEmpty()
        deviceAdapter.filteredDevices.clear()
        layoutAdapter.filteredLayouts.clear()
        if (text.isNotEmpty()) {
            deviceAdapter.filteredDevices.addAll(
                devices.filter { it.name.contains(text, true) }.sortedWith(DeviceNameComparator<RpStruct.RootDevice>()))
            layoutAdapter.filteredLayouts.addAll(
                layouts.filter { it.name.contains(text, true) }.sortedWith(LayoutNameComparator<RpStruct.RootLayout>()))
        }
        deviceAdapter.notifyDataSetChanged()
        layoutAdapter.notifyDataSetChanged()
    }

    fun updateAckNewIcon() {
        // The new-events icon shows while any event is not user-checked. An empty list hides it.
        val unread = RjServiceAdmin.getInstance().actionAckList.any { !it.isUserChecked }
        findViewById<View>(R.id.inexActionAckNewIcon).visibility = if (unread) View.VISIBLE else View.GONE
    }

    /* RjServiceAdminListener */
    override fun onConnected(channelId: Int) {
        // Only the id is stored here; the lists arrive in onFullyConnected.
        connectionId = channelId
    }

    override fun onFullyConnected(
        authorityList: ArrayList<RpType.ServiceUserAuthority>,
        deviceList: ArrayList<RpStruct.RootDevice>,
        layoutList: ArrayList<RpStruct.RootLayout>
    ) {
        runOnUiThread {
            // Copies, since the adapters reorder their lists in place.
            devices.clear()
            devices.addAll(deviceList)
            layouts.clear()
            layouts.addAll(layoutList)
            // The adapters are rebuilt on every full connect. applyFilter and showTab then attach
            // them with the current search text and tab.
            deviceAdapter = DeviceAdapter(this, this, siteKey, devices)
            layoutAdapter = LayoutAdapter(this, this, siteKey, layouts)
            applyFilter(findViewById<EditText>(R.id.inexServiceSearchEditText).text.toString())
            showTab(tabIndex)
            updateAckNewIcon()
            setLoading(false)

            // A push-requested ack is asked for only once the lists are loaded. onActionAckLoaded
            // matches its eventKey and opens it.
            if (pendingAckKey >= 0) {
                RjServiceAdmin.getInstance().requestActionAck(pendingAckKey)
            }
        }
    }

    override fun onDisconnected(reason: RpType.RDisconnectReason) {
        runOnUiThread {
            setLoading(false)
            // The guard prevents finishing twice and keeps a logout result set by back or cancel
            // from being overwritten by the reported reason.
            if (!closing) {
                closing = true
                // The site list tells the reason.
                setResult(reason.number)
                finish()
            }
        }
    }

    /**
     * Push query results are not used on this screen.
     */
    override fun onResponseQueryPushNotification(enable: Boolean) {
    }

    /* RjActionAckListener */
    override fun onActionAckLoaded(eventKey: Int) {
        runOnUiThread {
            ackAdapter.notifyDataSetChanged()
            updateAckNewIcon()
            // Only the ack a push asked for opens automatically. pendingAckKey is cleared first so
            // a later load of the same key does not reopen it. Selecting tab 2 runs showTab(2)
            // through the tab listener.
            if (eventKey == pendingAckKey) {
                pendingAckKey = -1
                findViewById<TabLayout>(R.id.inexServiceTabLayout).getTabAt(2)?.select()
                val position = ackAdapter.actions.indexOfFirst { it.eventKey == eventKey }
                // If the event is not in the adapter's list, nothing opens, but pendingAckKey
                // stays cleared.
                if (position >= 0) onItemClick(position)
            }
        }
    }

    /** Shows one action-ack event; an unread one can be acknowledged with a comment. */
    override fun onItemClick(position: Int) {
        val ack = ackAdapter.actions[position]
        val view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_action_ack, null)
        SiteIconHelper.setAckIcon(this, ack.reqType, ack.priority, view.findViewById<AppCompatImageView>(R.id.actionAckInfoPriorityImage))
        view.findViewById<AppCompatTextView>(R.id.actionAckInfoMessageText).text = ack.eventName
        view.findViewById<AppCompatTextView>(R.id.actionAckInfoTimeText).text = ChannelNames.formatDateTime(ack.eventTime)
        view.findViewById<AppCompatTextView>(R.id.actionAckInfoDeviceText).text = ack.device
        val comment = view.findViewById<EditText>(R.id.actionAckInfoComment)

        val builder = MaterialAlertDialogBuilder(this).setTitle(R.string.RS_EVENT).setView(view)
        // A checked event gets only an OK button and no comment field. An unchecked one sends the
        // comment exactly as typed, which may be empty.
        if (ack.isUserChecked) {
            comment.visibility = View.GONE
            builder.setPositiveButton(R.string.RS_OK, null)
        } else {
            builder.setPositiveButton(R.string.RS_ACTION_ACK_SEND) { _, _ -> sendAck(ack.eventKey, comment.text.toString()) }
            builder.setNegativeButton(R.string.RS_CANCEL, null)
        }
        builder.show()
    }

    fun sendAck(eventKey: Int, message: String) {
        CoroutineScope(Dispatchers.IO).launch {
            // sendActionAck runs on the IO dispatcher, and its boolean result is handled back on
            // the UI thread.
            val sent = RjServiceAdmin.getInstance().sendActionAck(eventKey, message)
            runOnUiThread {
                if (sent) {
                    // Marked read here, as the ack is now answered.
                    val actions = ackAdapter.actions
                    val position = actions.indexOfFirst { it.eventKey == eventKey }
                    if (position >= 0) {
                        // Entries are rebuilt through toBuilder(), so the checked copy replaces
                        // the old one at the same position.
                        actions[position] = actions[position].toBuilder().setIsUserChecked(true).build()
                    }
                    ackAdapter.notifyDataSetChanged()
                    updateAckNewIcon()
                } else {
                    Toast.makeText(this@INEXServiceActivity, getString(R.string.RS_FAIL), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /* DeviceListener */
    override fun onLiveClicked(device: RpStruct.RootDevice) {
        // Every live or play action checks the service user's authority first. Without it, a toast
        // shows and nothing is selected or opened.
        if (!checkAuthority(RpType.ServiceUserAuthority.SERVICE_USER_AUTHORITY_LIVE)) return
        selectServiceDevice(device)
        // Live opens with request code 100 and playback with 110. onActivityResult forwards only
        // these two codes.
        startActivityForResult(Intent(this, LiveActivity::class.java), 100)
    }

    override fun onPlayClicked(device: RpStruct.RootDevice) {
        if (!checkAuthority(RpType.ServiceUserAuthority.SERVICE_USER_AUTHORITY_SEARCH)) return
        selectServiceDevice(device)
        openPlayback()
    }

    /* LayoutListener */
    override fun onLiveClicked(layout: RpStruct.RootLayout) {
        if (!checkAuthority(RpType.ServiceUserAuthority.SERVICE_USER_AUTHORITY_LIVE)) return
        // indexOf searches the full layouts list, so the position given to setServiceLayout
        // ignores any active filter.
        ConnectionSession.setServiceLayout(layouts.indexOf(layout), layout)
        startActivityForResult(Intent(this, LiveActivity::class.java), 100)
    }

    override fun onPlayClicked(layout: RpStruct.RootLayout) {
        if (!checkAuthority(RpType.ServiceUserAuthority.SERVICE_USER_AUTHORITY_SEARCH)) return
        ConnectionSession.setServiceLayout(layouts.indexOf(layout), layout)
        openPlayback()
    }

    fun checkAuthority(authority: RpType.ServiceUserAuthority): Boolean {
        if (RjServiceAdmin.getInstance().hasUserAuthority(authority)) return true
        Toast.makeText(this, getString(R.string.RS_NO_PERMISSION), Toast.LENGTH_SHORT).show()
        return false
    }

    fun selectServiceDevice(device: RpStruct.RootDevice) {
        // The session is cleared first and then filled as a service-device selection, with
        // previousDataType set to the same type.
        ConnectionSession.reset()
        val sessionData = ConnectionSession.sessionData
        sessionData.connectionDataType = ConnectionSession.ConnectionDataType.CONNECTION_DATA_TYPE_SERVICE_DEVICE
        sessionData.previousDataType = sessionData.connectionDataType
        // This is the device's position in devices; for example, the third device gives 2. It is
        // -1 if the device is not found.
        sessionData.layoutIndex = devices.indexOf(device)
        sessionData.selectedName = device.name
        sessionData.rootDevice = device
        sessionData.deviceInfo = device.deviceInfo
    }

    /** Playback goes to a recording service or a device of the selection; several ask the user. */
    fun openPlayback() {
        // buildSelectionList reads the selection just stored in ConnectionSession, so
        // selectServiceDevice or setServiceLayout must run before it.
        val targets = ConnectionSession.buildSelectionList()
        if (targets.size == 0) {
            Toast.makeText(this, getString(R.string.RDISCONNECT_REASON_NO_CONNECTABLE_DEVICE), Toast.LENGTH_SHORT).show()
            return
        }
        // With one target, playback opens without asking. With more, the index chosen in the list
        // dialog goes to startPlayback.
        if (targets.size == 1) {
            startPlayback(0)
            return
        }
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.RS_SELECT_SERVICE_OR_DEVICE)
            .setItems(targets.toTypedArray<CharSequence>()) { _, which -> startPlayback(which) }
            .show()
    }

    fun startPlayback(index: Int) {
        // If selectDevice rejects the index, a toast shows and playback does not open.
        if (!ConnectionSession.selectDevice(index)) {
            Toast.makeText(this, getString(R.string.RDISCONNECT_REASON_NO_CONNECTABLE_DEVICE), Toast.LENGTH_SHORT).show()
            return
        }
        startActivityForResult(Intent(this, PlayActivity::class.java), 110)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 || requestCode == 110) {
            // The request code and result code from live or playback are passed on unchanged
            // through exitWithResult.
            exitWithResult(requestCode, resultCode)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // closing is set so that a disconnect reported after destruction neither sets a result nor
        // calls finish. Null is then passed through each setListener overload before the
        // connection, if any, is dropped.
        closing = true
        val admin = RjServiceAdmin.getInstance()
        admin.setListener(null as RjServiceAdmin.RjServiceAdminListener?)
        admin.setListener(null as RjServiceAdmin.RjActionAckListener?)
        if (connectionId >= 0) admin.disconnect(connectionId)
    }
}
