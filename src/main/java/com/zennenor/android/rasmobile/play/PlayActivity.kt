/*
 * Drives the playback screen for recorded video: it connects either a search session on the device
 * or a recording-service session, lays out camera channels in a grid, and turns button taps into
 * requests on the RjControlSearch singleton. Control runs one way: taps go out as requests through
 * handlePlayButton or the search buttons, and results come back through the listener callbacks
 * (onConnected, onFrameLoaded, onNoFrameLoaded, onPlayStateChanged, onDisconnected), which each
 * switch to the UI thread before touching views. The flags playing, connected, searchMode,
 * suppressStop and lastDateTime are shared between these callbacks and the click handlers. The
 * play-button block group is shown whenever a request is sent and hidden again only by the first
 * frame or a no-frame callback. A process ON_STOP event closes the screen with a result code.
 */
package com.zennenor.android.rasmobile.play

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PointF
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageButton
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.resource.ids.ViewIds
import app.events.ConnectServiceCoroutine
import app.events.MoveToRecordedTimeRunnable
import app.events.PlayActivityRefreshRunnable
import app.events.PlayLoadRunnable
import app.settings.AppSettings
import app.ras.device.DeviceRepository
import app.session.ConnectionSession
import app.ras.settings.SettingsPrefs
import app.screen.CameraScreen
import app.screen.FrameStatsCollector
import app.screen.FrameUpdateTask
import app.screen.LayoutRefreshTask
import app.screen.MultiCameraView
import app.screen.NoOpRunnable
import app.screen.ScreenPolicy
import app.site.ui.CallbackScheduler
import app.site.ui.ConnectionInfoFactory
import app.site.ui.ChannelNames
import app.site.ui.GridLayout2
import app.site.ui.SiteIconHelper
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zennenor.android.inexmobileplus.R
import com.zennenor.android.rasmobile.transition.TransitionActivity
import com.zennenor.android.redx.common.RjCore
import com.zennenor.android.redx.common.RjImageTransformer
import com.zennenor.android.redx.common.RjRender
import com.zennenor.android.redx.control.RjControlSearch
import com.zennenor.android.redx.rp.RpStruct
import com.zennenor.android.redx.rp.RpType
import com.zennenor.android.redx.service.RjServiceAdmin
import com.zennenor.android.redx.util.CameraMapUtil
import com.zennenor.android.redx.util.RpCalcHelper
import com.zennenor.android.redx.util.RpStructGenerator
import java.util.ArrayList
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Acts as its own listener for search callbacks and raw-frame statistics, and as a process
 * lifecycle observer, so every event reaches this one instance.
 */
class PlayActivity : CameraScreen(),
    LifecycleObserver,
    RjControlSearch.RjControlSearchListener,
    RjControlSearch.RjRawFrameListener {

    /**
     * 재생 중지 요청 후 서버로부터 NO_FRAME(END_OUT_OF_SCOPE_PLAYED) 수신 시
     * 구간 재생 완료 토스트를 표시하지 않기 위한 플래그.
     *
     * - stop 버튼, 시간 검색 / 이벤트 검색 버튼으로 재생을 멈출 때: true 설정 → suppress
     * - 그 밖의 재생 버튼 입력: false 로 초기화 → 토스트 표시
     */
    var suppressStop: Boolean = false

    /**
     * In search mode the count comes from the search control's total camera count; otherwise a
     * service-device session uses the root device's child count, and any other session type uses
     * the root layout's.
     */
    fun getDeviceCount(): Int {
        if (searchMode) {
            return RjControlSearch.getInstance().totalCameraCount()
        }

        val data = ConnectionSession.sessionData

        return if (data.connectionDataType === ConnectionSession.ConnectionDataType.CONNECTION_DATA_TYPE_SERVICE_DEVICE)
            data.rootDevice.childDevicesCount
        else
            data.rootLayout.childDevicesCount
    }

    /** The service session's cameras, each with its recording service, in slot order (streamTexts). */
    val channelList: List<RpStruct.ChildDevice>
        get() = if (ConnectionSession.sessionData.connectionDataType === ConnectionSession.ConnectionDataType.CONNECTION_DATA_TYPE_SERVICE_LAYOUT)
            ConnectionSession.sessionData.rootLayout.childDevicesList
        else
            ConnectionSession.sessionData.rootDevice.childDevicesList

    /**
     * Set only from onPlayStateChanged: false on PLAY_STATE_STOP, true for every other state;
     * click handlers read it to decide whether to send a stop first.
     */
    var playing = false
    /**
     * Becomes true in onConnected; onDisconnected reads it to choose the result code for a logout
     * that arrives before any connection.
     */
    var connected = false
    /**
     * Holds the time of the newest frame; while it is still the zero time, showChannels may jump
     * to the last recording and the search buttons send the current clock time instead.
     */
    var lastDateTime: RpStruct.DateTime = RpStructGenerator.zeroDateTime()
    /**
     * True means a direct search connection to the device; onCreate sets it false when the
     * selected guid has a recording-service name, and several branches below change behaviour on
     * it.
     */
    var searchMode = true

    override val connectTypeLabel: String
        get() {
            return if (searchMode) "SEARCH" else "RECORDING"
        }

    /**
     * Returns at once while isScreenBusy is set, so no disconnect, result or finish happens in
     * that state; otherwise it disconnects the search control before setting the result and
     * finishing.
     */
    fun finishWithResult(result: Int) {
        if (isScreenBusy) return

        RjControlSearch.getInstance().disconnect()
        setResult(result)
        if (!isFinishing) {
            finish()
        }

    }

    /**
     * Close and onClosePlayback both finish with result 1.
     */
    override fun onCloseRequested() {
        finishWithResult(1)

    }

    /**
     * Layout 2 unpins the seek buttons' tops so they hang only from the play button's bottom and
     * sets an 8 dp bottom margin on the control bar; any other layout pins top and bottom to the
     * play button and uses 29 dp.
     */
    override fun onLayoutSelected(layout: Int) {
        val seekButtons = arrayOf(
            findViewById<AppCompatImageButton>(ViewIds.screenFirstButton),
            findViewById<AppCompatImageButton>(ViewIds.screenRewindButton),
            findViewById<AppCompatImageButton>(ViewIds.screenPrevButton),
            findViewById<AppCompatImageButton>(ViewIds.screenNextButton),
            findViewById<AppCompatImageButton>(ViewIds.screenFastForwardButton),
            findViewById<AppCompatImageButton>(ViewIds.screenLastButton)
        )

        val lp: ConstraintLayout.LayoutParams
        val dp: Float

        if (layout == 2) {
            for (imageButton in seekButtons) {
                val clp = imageButton.layoutParams as ConstraintLayout.LayoutParams
                clp.topToTop = ConstraintLayout.LayoutParams.UNSET
                clp.bottomToBottom = findViewById<View>(ViewIds.screenPlayButton).id
                imageButton.layoutParams = clp
            }

            lp = findViewById<View>(ViewIds.screenPlayControlLayout).layoutParams as ConstraintLayout.LayoutParams
            dp = 8f
        } else {
            for (imageButton in seekButtons) {
                val clp = imageButton.layoutParams as ConstraintLayout.LayoutParams
                clp.topToTop = findViewById<View>(ViewIds.screenPlayButton).id
                clp.bottomToBottom = findViewById<View>(ViewIds.screenPlayButton).id
                imageButton.layoutParams = clp
            }

            lp = findViewById<View>(ViewIds.screenPlayControlLayout).layoutParams as ConstraintLayout.LayoutParams
            dp = 29f
        }

        val metrics = resources.displayMetrics
        // The dp value is turned into pixels for the current density: at density 2.0, 8 dp gives
        // 16 px and 29 dp gives 58 px.
        lp.bottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics).toInt()

        findViewById<View>(ViewIds.screenPlayControlLayout).layoutParams = lp
    }

    /**
     * Runs for both the time-search (111) and event-search (112) activities; the refresh and the
     * delayed disabling of the top buttons happen for every result, whatever the result code.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        onRefresh()

        // The top buttons are disabled 100 ms later, after the refresh above has run.
        uiHandler.postDelayed(
            { setTopButtonsEnabled(false) },
            100
        )

        /**
         * 이벤트 검색 결과 적용.
         *
         * 이벤트에 채널 ID가 있는 경우만 단일 화면으로 전환한 뒤 해당 이벤트로 이동한다.
         */
        if (resultCode == EventSearchListActivity.TAB_EVENT_SELECTED && data != null) {

            // Missing extras read as false or 0, so a result without EVENT_HAS_INDEX is dropped
            // after the refresh.
            val hasIndex = data.getBooleanExtra("EVENT_HAS_INDEX", false)
            val index = data.getIntExtra("EVENT_INDEX", 0)
            val hasChannelId = data.getBooleanExtra("EVENT_HAS_ASSOCIATED_CHANNEL", false)
            val channelId = data.getIntExtra("EVENT_ASSOCIATED_CHANNEL", 0)

            // The fisheye reset below runs whenever a single-view fisheye is showing, even if the
            // event carries no channel.
            if (!hasIndex) return

            // ── 1. 이벤트 채널 단일 표시 ─────────────────────────────
            val layout = layoutState

            // fisheye 활성 상태였다면 reset
            if (layout.liveLayout == GridLayout2.GridSize.LAYOUT_1X1 && isFisheyeVisible()) {
                resetFisheyeButton()
            }

            // Only an event that names a channel switches to a 1x1 layout of that channel;
            // keepPosition true stops showChannels from jumping to the last recording.
            if (hasChannelId) {
                showChannels(intArrayOf(channelId), GridLayout2.GridSize.LAYOUT_1X1, true)
            }

            // ── 2. 해당 시간으로 이동 ────────────────────────────────
            val delay = if (hasChannelId) 1000L else 0L
            // With a channel switch the seek is posted 1000 ms later, after the layout change has
            // been posted; without one it is posted with no delay.
            uiHandler.postDelayed(
                EventSeekRunnable(index),
                delay
            )
        }
    }

    /**
     * Keeps the event index from the result intent and asks the search control to move to that
     * event when it runs.
     */
    private class EventSeekRunnable constructor(private var mIndex: Int) : Runnable {
        override fun run() {
            RjControlSearch.getInstance().requestMoveToEvent(mIndex)
        }
    }

    /**
     * The search control is reset and this activity registered as its listener before any
     * connection starts, so no callback from an earlier session lands here.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screenType = CameraScreen.ScreenType.SCREEN_TYPE_PLAY
        GridLayout2.layoutType = GridLayout2.LayoutType.LAYOUT_TYPE_PLAY
        // Channel-to-camera mappings are rebuilt from scratch by onConnected.
        channelSets.clear()

        val search = RjControlSearch.getInstance()
        search.reset()
        search.setListener(this)

        // Raw-frame callbacks, which feed the frame statistics, are requested only when that
        // setting is on.
        if (SettingsPrefs.isFrameReceiveInformationEnabled()) {
            search.setRawFrameListener(this)
        }

        connected = false
        searchMode = true

        // Only service-device and service-layout sessions go past this block's first check; every
        // other session type leaves searchMode true and the connector as it was.
        run {
            if (ConnectionSession.sessionData.connectionDataType ===
                ConnectionSession.ConnectionDataType.CONNECTION_DATA_TYPE_SERVICE_DEVICE
            ) {
            } else {
                if (ConnectionSession.sessionData.connectionDataType !==
                    ConnectionSession.ConnectionDataType.CONNECTION_DATA_TYPE_SERVICE_LAYOUT
                ) {
                    return@run
                }
            }

            // A selected guid with a recording-service name connects to the service through
            // ConnectServiceCoroutine on an IO coroutine; a session without one is turned into a
            // service-device session whose connector is copied from the root device's info.
            if (ConnectionSession.recordingServiceNames.containsKey(ConnectionSession.sessionData.selectedGuid)) {
                searchMode = false
                val guid = ConnectionSession.sessionData.selectedGuid
                // An empty guid ends the screen with result 50006 and starts no connection.
                if (guid.isEmpty()) {
                    setResult(50006)
                    finish()
                } else {
                    CoroutineScope(Dispatchers.IO).launch {
                        ConnectServiceCoroutine(
                            this@PlayActivity,
                            guid
                        ).connect()
                    }
                }
            } else {
                ConnectionSession.sessionData.connectionDataType =
                    ConnectionSession.ConnectionDataType.CONNECTION_DATA_TYPE_SERVICE_DEVICE
                this.connector.copyFrom(
                    ConnectionInfoFactory.instance.fromDeviceInfo(ConnectionSession.sessionData.rootDevice.deviceInfo)
                )
            }
        }
        // The search connection is built and started on an IO coroutine, so onCreate returns
        // before any connection exists.
        if (searchMode) {

            CoroutineScope(Dispatchers.IO).launch {
                val ci = ConnectionInfoFactory.instance.buildConnectInfo(
                    connector,
                    ConnectionInfoFactory.ConnectionType.CONNECTION_TYPE_SEARCH
                )
                // For a FEN address the FEN server is set first; if RjCore rejects it the screen
                // closes with result 50009 and connectDevice is never called.
                if (ci.addressType === RpType.AddressType.ADDRESS_TYPE_FEN) {
                    val validFenServer = RjCore.getInstance().setFenServer(ci.fenServerAddress, ci.fenServerPort)
                    if (!validFenServer) {
                        finishWithResult(50009)
                        return@launch
                    }
                }
                RjControlSearch.getInstance().connectDevice(ci)
            }
        }

        findViewById<View>(ViewIds.screenTimeSearchButton).setOnClickListener(
            ButtonClickListener(ButtonClickListener.BUTTON_TIME_SEARCH, this)
        )
        findViewById<View>(ViewIds.screenEventSearchButton).setOnClickListener(
            ButtonClickListener(ButtonClickListener.BUTTON_EVENT_SEARCH, this)
        )

        findViewById<View>(ViewIds.screenFirstButton).setOnClickListener(
            ButtonClickListener(ButtonClickListener.BUTTON_FIRST, this)
        )
        findViewById<View>(ViewIds.screenLastButton).setOnClickListener(
            ButtonClickListener(ButtonClickListener.BUTTON_LAST, this)
        )
        findViewById<View>(ViewIds.screenPrevButton).setOnClickListener(
            ButtonClickListener(ButtonClickListener.BUTTON_PREVIOUS, this)
        )
        findViewById<View>(ViewIds.screenNextButton).setOnClickListener(
            ButtonClickListener(ButtonClickListener.BUTTON_NEXT, this)
        )
        findViewById<View>(ViewIds.screenRewindButton).setOnClickListener(
            ButtonClickListener(ButtonClickListener.BUTTON_REWIND, this)
        )
        findViewById<View>(ViewIds.screenFastForwardButton).setOnClickListener(
            ButtonClickListener(ButtonClickListener.BUTTON_FASTFORWARD, this)
        )
        findViewById<View>(ViewIds.screenPlayButton).setOnClickListener(
            ButtonClickListener(ButtonClickListener.BUTTON_PLAY, this)
        )

        // The block group gets a click listener that does nothing; handlePlayButton and
        // showChannels show it, and the frame callbacks hide it.
        findViewById<View>(ViewIds.screenPlayButtonBlockGroup).setOnClickListener(
            NoOpClickListener.INSTANCE
        )

        // The overlay starts with the disconnect text, before any connection callback has arrived.
        setOverlayMessage("", true, getString(R.string.RS_DISCONNECT), false)

        // Watches the whole process rather than this activity, so onAppBackgrounded runs when the
        // app as a whole stops; onDestroy removes the observer.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /**
     * Clears the frame statistics, their listener and the FRAME_UPDATE_CHECK callback, detaches
     * the raw-frame listener and the supported-event list, and unregisters the process observer.
     */
    override fun onDestroy() {
        super.onDestroy()

        try {
            FrameStatsCollector.INSTANCE.clearAll()
            FrameStatsCollector.listener = null
            CallbackScheduler.unregister("FRAME_UPDATE_CHECK")

            RjControlSearch.getInstance().setRawFrameListener(null)

            RjControlSearch.getInstance().supportedEvents.clear()
            ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        } catch (e: Exception) {

         e.toString()
        }
    }

    /**
     * Frames still go to FrameUpdateTask while screenReady is false; onConnected clears the flag
     * and choosing Move to Live sets it.
     */
    override fun onFrameLoaded(channel: Int, frame: RpStruct.Frame) {
        if (!screenReady) {
            runOnUiThread(FrameUpdateTask(this, channel, frame, true))
        }
        // Storing the frame time also turns off the jump-to-last step in showChannels, because
        // that step needs a zero time.
        lastDateTime = frame.dateTime
        runOnUiThread() {
            // The first frame after a request hides the block group that handlePlayButton or
            // showChannels showed.
            if (findViewById<View>(ViewIds.screenPlayButtonBlockGroup).visibility == View.VISIBLE) {
                findViewById<View>(ViewIds.screenPlayButtonBlockGroup).visibility = View.GONE
            }
        }
    }

    /**
     * Called with the byte count that onStreamStop asks for, so the info overlay's received-data
     * figure changes each time a stream stops.
     */
    override fun onNetworkUsage(networkUsage: RpStruct.NetworkUsage) {
        infoOverlay?.updateReceivedData(networkUsage.bytes)
    }

    override fun onStreamStart() {
    }

    override fun onStreamStop() {
        RjControlSearch.getInstance().requestNetworkUsage()
    }

    /**
     * Posts PlayLoadRunnable with the waiting flag so the screen can show or clear the two-factor
     * waiting state.
     */
    override fun onTwoFAVerificationWaiting(channel: Int, waiting: Boolean) {
        runOnUiThread(PlayLoadRunnable(this, waiting))
    }

    /**
     * ON_STOP from the process lifecycle ends playback with result 50003, unless finishWithResult
     * is blocked by isScreenBusy.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onAppBackgrounded() {
        finishWithResult(50003)
    }

    /**
     * A selected channel of -1 means nothing is selected, and the command is dropped.
     */
    override fun sendPtzCommand(command: RpType.PtzCommand, state: Int) {
        val set = getSelectedChannelSet()
        if (set.channel == -1) return

        RjControlSearch.getInstance().setPTZ(set.channel, set.camera, command, state)
    }

    override fun sendPtzPoint(type: Int, position: PointF) {
    }

    override fun sendPointCommand(point: PointF) {
    }

    /**
     * Motion commands go to the image transformer rather than the search control, keyed by the
     * selected channel and camera.
     */
    override fun sendMotionCommand(command: RpStruct.MotionCommand) {
        val set = getSelectedChannelSet()
        if (set.channel == -1) return

        RjImageTransformer.getInstance().setMotionCommand(set.channel, set.camera, command)
    }

    /**
     * Menu items are shown or hidden from the current layout, policy, authority and frame state
     * every time the menu opens.
     */
    override fun openEtcMenu(v: View) {
        val pop = PopupMenu(this, v)
        pop.menuInflater.inflate(R.menu.menu_play_etc, pop.menu)

        val layout = layoutState
        val isSingleLayout = layout.liveLayout === GridLayout2.GridSize.LAYOUT_1X1

        val isVideoAllowed = ScreenPolicy.isVideoAllowed()

        val isService = ConnectionSession.isServiceType()
        // Non-service sessions always get Move to Live; service sessions need the live authority.
        val hasLiveAuthority = !isService ||
                RjServiceAdmin.getInstance().hasUserAuthority(RpType.ServiceUserAuthority.SERVICE_USER_AUTHORITY_LIVE)

        pop.menu.findItem(R.id.playEtcMoveToLive).setVisible(hasLiveAuthority)
        // Smart filter needs a 1x1 layout, no fisheye, the PTZ and smart-filter panels hidden, and
        // video allowed.
        pop.menu.findItem(R.id.playEtcSmartFilter).setVisible(isSingleLayout && !isFisheyeVisible() && isPtzAndSmartFilterHidden() && isVideoAllowed)
        pop.menu.findItem(R.id.playEtcSiteImage).setVisible(isSingleLayout && ConnectionSession.sessionData.layoutIndex >= 0 && isVideoAllowed)
        pop.menu.findItem(R.id.playEtcCapture).setVisible(isVideoAllowed)
        // Screen ratio shows before a frame is ready and Video ratio after, so at most one of the
        // two is visible; both call the same aspect-ratio toggle.
        pop.menu.findItem(R.id.playEtcScreenRatio).setVisible(!isFrameReady && !isFisheyeVisible() && isVideoAllowed)
        pop.menu.findItem(R.id.playEtcVideoRatio).setVisible(isFrameReady && !isFisheyeVisible() && isVideoAllowed)
        pop.menu.findItem(R.id.playEtcInformation).setVisible(true)
        // Emergency call needs all of: AppSettings.isIcm, connector.supportSyraRa, the target name
        // KTT and a default time zone of Asia/Seoul, compared without case.
        pop.menu.findItem(R.id.playEtcEmergencyCall).setVisible(
            AppSettings.isIcm() && connector.supportSyraRa && AppSettings.isTargetName("KTT")
                    && TimeZone.getDefault().id.equals("Asia/Seoul", ignoreCase = true)
        )

        // Every item returns true, so the click counts as handled.
        pop.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.playEtcMoveToLive -> {
                    // Setting screenReady stops onFrameLoaded from running FrameUpdateTask while
                    // the search session is torn down.
                    screenReady = true
                    pop.dismiss()
                    RjControlSearch.getInstance().disconnect()
                    val sessionData = ConnectionSession.sessionData
                    // Restores the session type saved before playback; a result other than service
                    // layout also stores the first shown index and the current grid size for the
                    // live screen.
                    sessionData.connectionDataType = sessionData.previousDataType
                    if (ConnectionSession.sessionData.connectionDataType !== ConnectionSession.ConnectionDataType.CONNECTION_DATA_TYPE_SERVICE_LAYOUT) {
                        ConnectionSession.setLayoutType(layoutState.indices[0], layoutState.liveLayout)
                    }

                    TransitionActivity.transitionType = TransitionActivity.TransitionType.TRANSITION_TYPE_TO_LIVE
                    val intent = Intent(applicationContext, TransitionActivity::class.java)
                    // FLAG_ACTIVITY_FORWARD_RESULT passes this screen's result target on to
                    // TransitionActivity, and this screen finishes right after starting it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                    startActivity(intent)
                    finish()
                }

                R.id.playEtcEmergencyCall -> showEmergencyCall()
                R.id.playEtcScreenRatio, R.id.playEtcVideoRatio -> screenView?.toggleAspectRatio()
                R.id.playEtcSiteImage -> showCapture(captureScreen(true))
                R.id.playEtcCapture -> showCapture(captureScreen(false))
                R.id.playEtcSmartFilter -> showSmartFilter()
                R.id.playEtcInformation -> showScreenInfo(layoutState.indices.size)
            }
            true
        })
        pop.show()
    }

    /**
     * While playing, the renderer refreshes defog data at once; while stopped, it re-extracts
     * defog data for the selected channel and camera; the view is updated in both cases.
     */
    override fun refreshDefogState() {
        val set = getSelectedChannelSet()
        if (playing) {
            RjRender.getInstance().requestImmediateDefogInfoUpdate()
        } else {
            RjRender.getInstance().requestReExtractDefogInfo(set.channel, set.camera)
        }
        screenView!!.updateDefog(set.channel, set.camera)
    }

    /**
     * Calls from the base class never keep the position, so with no frame yet the search may jump
     * to the last recording.
     */
    override fun showChannels(channels: IntArray, layout: GridLayout2.GridSize) {
        showChannels(channels, layout, false)
    }

    /**
     * 지정한 채널들을 화면에 배치하고 검색 카메라 목록을 갱신한다.
     * keepPosition 이 false 이고 아직 받은 프레임이 없으면 마지막 위치로 이동한다.
     */
    fun showChannels(channels: IntArray, layout: GridLayout2.GridSize, keepPosition: Boolean) {
        // channels must hold at least one entry, because channels[0] is read to build the page.
        val channelList = toChannelSets(channels)
        // With no valid channel the top buttons are disabled and the view is restored instead of
        // sending a camera list.
        if (!hasValidChannel(channelList)) {
            setTopButtonsEnabled(false)
        }
        // The block group stays visible until the next frame or no-frame callback hides it.
        findViewById<Group>(ViewIds.screenPlayButtonBlockGroup).visibility = View.VISIBLE
        setDeviceCount(getDeviceCount())

        // The page starts at the first requested channel, limited by the current device count and
        // grid size.
        val page = GridLayout2.createPage(channels[0], getDeviceCount(), layout)
        runOnUiThread(LayoutRefreshTask(this, page))
        RjControlSearch.getInstance().cameraStatuses()
        runOnUiThread(NoOpRunnable.INSTANCE)

        findViewById<View>(ViewIds.screenTimeSearchButton).visibility = View.VISIBLE
        // Event search is hidden for service-layout sessions and when the search control reports
        // no support; the check below also hides it for service-device sessions without
        // event-search authority.
        val showEventSearch = ConnectionSession.sessionData.connectionDataType !==
                ConnectionSession.ConnectionDataType.CONNECTION_DATA_TYPE_SERVICE_LAYOUT &&
                RjControlSearch.getInstance().isEventSearchSupported()
        findViewById<View>(ViewIds.screenEventSearchButton).visibility = if (showEventSearch) View.VISIBLE else View.GONE
        if (ConnectionSession.sessionData.connectionDataType ===
            ConnectionSession.ConnectionDataType.CONNECTION_DATA_TYPE_SERVICE_DEVICE &&
            !RjServiceAdmin.getInstance().hasUserAuthority(RpType.ServiceUserAuthority.SERVICE_USER_AUTHORITY_EVENT_SEARCH)
        ) {
            findViewById<View>(ViewIds.screenEventSearchButton).visibility = View.GONE
        }

        // The camera list is sent only when the valid channels give at least one camera.
        if (hasValidChannel(channelList)) {
            val cameras = toCameraList(channelList)
            if (cameras.size > 0) {
                // The block runs after refreshIntervalMs and then sets it to 0, so only the first
                // showChannels after it is raised waits; later calls run on the next handler pass.
                uiHandler.postDelayed({
                    RjControlSearch.getInstance().setCameraList(cameras)
                    // The jump to the last recording needs all three: keepPosition false, no frame
                    // received yet, and search mode.
                    if (!keepPosition && RpCalcHelper.isZeroDateTime(lastDateTime) && searchMode) {
                        RjControlSearch.getInstance().requestMoveToLast()
                    }
                    applyPage(page)
                    refreshIntervalMs = 0L
                }, refreshIntervalMs)
            }
        } else {
            restoreView()
        }

        // A new statistics listener replaces the old one on every call, and each call restarts
        // frame checking.
        if (SettingsPrefs.isFrameReceiveInformationEnabled()) {
            FrameStatsCollector.INSTANCE.initFrameCheck()
            FrameStatsCollector.listener = object : FrameStatsCollector.StatsListener {
                override fun onChannelStale(index: Int) {
                }

                override fun onStatsUpdated(
                    totalReceived: Int,
                    totalDropped: Int,
                    secReceived: Int,
                    secDropped: Int,
                    channelStatuses: List<FrameStatsCollector.RawFrameInfo>
                ) {
                    showFrameStats(totalReceived, totalDropped, secReceived, secDropped, channelStatuses)
                }
            }
        }
    }

    /**
     * Leaves selection mode before showing progress for the page.
     */
    fun applyPage(page: GridLayout2.LayoutPage) {
        setSelectionMode(false)
        screenView!!.showProgress(page)
    }

    /**
     * 처음/마지막/이전/다음/되감기/빨리감기 버튼의 활성 상태와 색상을 함께 바꾼다.
     */
    fun setControlsEnabled(enabled: Boolean) {
        // Disabled buttons take the RC_label04 theme colour and enabled ones RC_white.
        var color = SiteIconHelper.resolveThemeAttr(this, R.attr.RC_label04)
        if (enabled) {
            color = SiteIconHelper.resolveThemeAttr(this, R.attr.RC_white)
        }
        val buttons = listOf(
            findViewById<AppCompatImageButton>(ViewIds.screenFirstButton),
            findViewById<AppCompatImageButton>(ViewIds.screenLastButton),
            findViewById<AppCompatImageButton>(ViewIds.screenPrevButton),
            findViewById<AppCompatImageButton>(ViewIds.screenNextButton),
            findViewById<AppCompatImageButton>(ViewIds.screenRewindButton),
            findViewById<AppCompatImageButton>(ViewIds.screenFastForwardButton)
        )
        for (button in buttons) {
            button.isEnabled = enabled
            button.setColorFilter(color)
        }
    }

    /**
     * Re-enables the one speed button that matches the current state and tints it RC_main, after
     * onPlayStateChanged has disabled the whole group.
     */
    fun setIndicatorImage(button: AppCompatImageButton, indicator: AppCompatImageView, resId: Int) {
        indicator.visibility = View.VISIBLE
        indicator.setImageResource(resId)
        button.isEnabled = true
        button.setColorFilter(SiteIconHelper.resolveThemeAttr(this, R.attr.RC_main))
    }

    override fun onClosePlayback() {
        finishWithResult(1)
    }

    /**
     * All work is moved to the UI thread, since it changes channelSets and views.
     */
    override fun onConnected(channel: Int, deviceInfo: RpStruct.DeviceInfo, functionInfo: RpStruct.SearchFunctionInfo) {

        // Mapping, layout selection, the delayed seek and the per-camera state all run in one
        // UI-thread pass, so the camera statuses read below belong to the layout that was just
        // shown.
        runOnUiThread(Runnable {
            if (searchMode) {
                // New keys continue after the existing ones: with 4 entries already stored and 8
                // cameras reported, keys 4 to 11 are added, each mapped from this channel and its
                // key.
                val base = channelSets.size
                for (i in base until base + deviceInfo.cameraCount) {
                    channelSets.put(
                        i,
                        CameraMapUtil.getChannelSet(channel, i)
                    )
                }
                // Device capabilities and the repository record are updated in a separate
                // UI-thread task, keyed by the connector's primary key.
                runOnUiThread() {

                    if (deviceInfo.isSupport2FA) {
                        SettingsPrefs.unlockTfaFunction()
                    }

                    if (deviceInfo.isSupportPush) {
                        SettingsPrefs.unlockPushFunction()
                    }

                    DeviceRepository.INSTANCE.updateFromDeviceInfo(connector.primaryKey, deviceInfo)
                }
            }

            // From here on, a logout in onDisconnected no longer sets the backgrounded-on-play
            // result.
            connected = true
            runOnUiThread(PlayActivityRefreshRunnable(this))

            setTopButtonsEnabled(false)

            // Every grid cell gets an index: a grid size of 3 gives indices 0 through 8.
            val layout = GridLayout2.layoutForCount(getDeviceCount())
            val indices = IntArray(layout.size * layout.size)
            for (i in indices.indices) indices[i] = i

            // A stored layout index from the session is used once and then cleared to -1 and 1x1
            // below, so later connections fall back to the default grid.
            if (ConnectionSession.layoutData.layoutIndex != -1) {
                screenView!!.setOSD(false)
                // compareTo orders GridSize values by their declaration order.
                var layoutSize = ConnectionSession.layoutData.layoutType

                // The requested layout size is capped at GridLayout2.playMaxLayout.
                if (layoutSize.compareTo(GridLayout2.playMaxLayout) > 0) {
                    layoutSize = GridLayout2.playMaxLayout
                }

                // OSD is off while the stored page is laid out and switched on again after it; the
                // position is kept when the session already has a date and time set.
                val page = GridLayout2.createPage(ConnectionSession.layoutData.layoutIndex, getDeviceCount(), layoutSize)
                showChannels(page.indices.toIntArray(), layoutSize, ConnectionSession.isDateTimeSet())
                screenView!!.setOSD(true)
                ConnectionSession.layoutData.layoutType = GridLayout2.GridSize.LAYOUT_1X1
                ConnectionSession.layoutData.layoutIndex = -1
            } else {
                showChannels(indices, layout, false)
            }

            // Posted at refreshIntervalMs + 10 so it runs 10 ms after the camera-list block that
            // showChannels posted with the same delay value.
            uiHandler.postDelayed(MoveToRecordedTimeRunnable.INSTANCE, refreshIntervalMs + 10)

            // 각 채널을 ACTIVE 상태로 두고 카메라 설명과 fisheye 여부를 표시한다.
            val statuses = RjControlSearch.getInstance().cameraStatuses()
            var i = 0
            for (status in statuses) {
                // Status i is camera i's; the view shows it where that camera is on screen.
                val cameraId = i
                screenView!!.setOsdMessage(cameraId, status.description)
                screenView!!.updateCameraState(cameraId, RpType.CameraState.CAMERA_STATE_ACTIVE)
                screenView!!.setOsdIcon(
                    cameraId,
                    if (status.isFisheye) MultiCameraView.OsdMode.FISHEYE else MultiCameraView.OsdMode.NONE
                )
                i++
            }

            // Clearing screenReady lets onFrameLoaded run FrameUpdateTask for the frames that
            // follow.
            screenReady = false
        })

    }

    /**
     * The result is first set to the reason's number and then may be replaced; for example, LOGOUT
     * in search mode before onConnected, or APP_BACKGROUNDED, both end with
     * APP_BACKGROUNDED_ON_PLAY.
     */
    override fun onDisconnected(channel: Int, reason: RpType.RDisconnectReason) {
        runOnUiThread(Runnable {
            setResult(reason.number)
            if (searchMode &&
                !connected &&
                reason === RpType.RDisconnectReason.RDISCONNECT_REASON_LOGOUT
            ) {
                setResult(RpType.RDisconnectReason.RDISCONNECT_REASON_APP_BACKGROUNDED_ON_PLAY_VALUE)
            }
            if (reason.number == RpType.RDisconnectReason.RDISCONNECT_REASON_APP_BACKGROUNDED_VALUE) {
                setResult(RpType.RDisconnectReason.RDISCONNECT_REASON_APP_BACKGROUNDED_ON_PLAY_VALUE)
            }
            // Frames are suppressed after any disconnect, whatever the reason.
            setSuppressFrames(true)
        })
    }

    /**
     * 서버가 프레임 전송을 중단했을 때 호출.
     *
     * 사용자가 재생을 중지한 경우(suppressStop = true)에는
     * 구간 재생 완료 토스트(END_OUT_OF_SCOPE_PLAYED)를 표시하지 않습니다.
     */
    override fun onNoFrameLoaded(channel: Int, frameTime: RpStruct.DateTime, noFrameType: RpType.NoFrameType) {
        // Every step runs on the UI thread in a fixed order: toast, pause, info message, restore,
        // unblock, end toast.
        runOnUiThread(Runnable {
            // The no-recording toast needs both an empty date list and no date and time set in the
            // session.
            if (RjControlSearch.getInstance().getDateList().isEmpty()) {
                if (!ConnectionSession.isDateTimeSet()) {
                    Toast.makeText(
                        this@PlayActivity,
                        getString(R.string.RDISCONNECT_REASON_SEARCH_NO_RECORDED_DATA),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            onPauseStream()

            // The no-recorded-data message appears only in a 1x1 layout and only for NOT_FOUND.
            if (layoutState.liveLayout === GridLayout2.GridSize.LAYOUT_1X1 && noFrameType === RpType.NoFrameType.NO_FRAME_TYPE_NOT_FOUND) {
                val message = getString(R.string.RS_NO_RECORDED_DATA)
                screenView!!.showInfo(message)
            }

            restoreView()

            // Hides the block group in the same way as onFrameLoaded, so a request that produces
            // no frame still frees the buttons.
            if (findViewById<View>(ViewIds.screenPlayButtonBlockGroup).visibility == View.VISIBLE) {
                findViewById<View>(ViewIds.screenPlayButtonBlockGroup).visibility = View.GONE
            }

            // suppressStop is set by the stop button and the two search buttons, and cleared by
            // every other playback button, so only a playback end the user did not ask for shows
            // this toast.
            if (!suppressStop &&
                noFrameType === RpType.NoFrameType.NO_FRAME_TYPE_END_OUT_OF_SCOPE_PLAYED
            ) {
                Toast.makeText(
                    this@PlayActivity,
                    getString(R.string.RS_END_OUT_OF_SCOPE_PLAYED),
                    Toast.LENGTH_SHORT
                ).show()
            }
        })

    }

    override fun onPlayStateChanged(state: RjControlSearch.PlayState) {
        runOnUiThread(Runnable {
            // PLAY_STATE_STOP shows the play icon in white; every other state shows the stop icon
            // tinted RC_main.
            if (state == RjControlSearch.PlayState.PLAY_STATE_STOP) {
                playing = false

                findViewById<View>(ViewIds.screenPlayButton).isSelected = false
                findViewById<ImageButton>(ViewIds.screenPlayButton).setImageDrawable(
                    ContextCompat.getDrawable(
                        this@PlayActivity,
                        R.drawable.ic_02_playback_play
                    )
                )
                findViewById<ImageButton>(ViewIds.screenPlayButton).setColorFilter(Color.WHITE)
            } else {
                playing = true

                findViewById<View>(ViewIds.screenPlayButton).isSelected = true
                findViewById<ImageButton>(ViewIds.screenPlayButton).setImageDrawable(
                    ContextCompat.getDrawable(
                        this@PlayActivity,
                        R.drawable.ic_02_playback_stop
                    )
                )
                findViewById<ImageButton>(ViewIds.screenPlayButton).setColorFilter(
                    SiteIconHelper.resolveThemeAttr(this@PlayActivity, R.attr.RC_main)
                )
            }
            // Everything is disabled and both indicators hidden first, so each state below starts
            // from the same base.
            setControlsEnabled(false)
            findViewById<View>(ViewIds.screenRewindIndicateImage).visibility = View.INVISIBLE
            findViewById<View>(ViewIds.screenFastForwardIndicateImage).visibility = View.INVISIBLE

            // 재생 상태 순서: 0 은 정지, 2..4 는 빨리감기 x2..x4, 5..7 은 되감기 x2..x4
            when (state.ordinal) {
                // States not listed, such as ordinal 1, leave all six seek buttons disabled and
                // both indicators hidden.
                0 -> setControlsEnabled(true)
                2 -> setIndicatorImage(
                    findViewById(ViewIds.screenFastForwardButton),
                    findViewById(ViewIds.screenFastForwardIndicateImage),
                    R.drawable.ic_02_playback_play_x2
                )
                3 -> setIndicatorImage(
                    findViewById(ViewIds.screenFastForwardButton),
                    findViewById(ViewIds.screenFastForwardIndicateImage),
                    R.drawable.ic_02_playback_play_x3
                )
                4 -> setIndicatorImage(
                    findViewById(ViewIds.screenFastForwardButton),
                    findViewById(ViewIds.screenFastForwardIndicateImage),
                    R.drawable.ic_02_playback_play_x4
                )
                5 -> setIndicatorImage(
                    findViewById(ViewIds.screenRewindButton),
                    findViewById(ViewIds.screenRewindIndicateImage),
                    R.drawable.ic_02_playback_play_x2
                )
                6 -> setIndicatorImage(
                    findViewById(ViewIds.screenRewindButton),
                    findViewById(ViewIds.screenRewindIndicateImage),
                    R.drawable.ic_02_playback_play_x3
                )
                7 -> setIndicatorImage(
                    findViewById(ViewIds.screenRewindButton),
                    findViewById(ViewIds.screenRewindIndicateImage),
                    R.drawable.ic_02_playback_play_x4
                )
                else -> {}
            }
        })

    }

    /**
     * A window key is found by matching the channel and camera against channelSets; frames for a
     * pair that has no window are ignored.
     */
    override fun onRawFrameReceived(channel: Int, camera: Int) {
        runOnUiThread {
            // LinkedHashMap keeps channelSets' iteration order, so first() is the first matching
            // key in that order.
            val temps: MutableMap<Int, RpStruct.ChannelSet> = LinkedHashMap()
            for ((key, set) in channelSets) {
                if (set.channel == channel && set.camera == camera) {
                    temps[key] = set
                }
            }

            val keys: Set<Int> = temps.keys
            if (keys.isEmpty()) return@runOnUiThread

            // 한 채널이 여러 창에 매핑될 수 있으므로 첫 인덱스를 사용한다.
            val index = keys.first()
            FrameStatsCollector.INSTANCE.countReceived(index)
        }
    }

    /**
     * Uses the same lookup as onRawFrameReceived and counts the drop with its capture id against
     * the first matching window.
     */
    override fun onRawFrameDropped(channel: Int, camera: Int, captureId: Int) {
        runOnUiThread {
            val temps: MutableMap<Int, RpStruct.ChannelSet> = LinkedHashMap()
            for ((key, set) in channelSets) {
                if (set.channel == channel && set.camera == camera) {
                    temps[key] = set
                }
            }

            val keys: Set<Int> = temps.keys
            if (keys.isEmpty()) return@runOnUiThread

            val index = keys.first()
            FrameStatsCollector.INSTANCE.countDropped(index, captureId)
        }
    }


    /**
     * 서버로부터 구간 선택 요청 수신 시 호출.
     * 구간 목록을 다이얼로그로 보여주고 선택한 구간으로 이동한다.
     */
    override fun onSegmentSpotSelectRequired(channel: Int, serviceName: String, segmentSpotList: MutableList<RpStruct.SegmentSpot>) {
        // The dialog is built on the UI thread; choosing an item sends the move request.
        runOnUiThread(SegmentSpotDialog(this, segmentSpotList, serviceName, channel))
    }

    /**
     * One instance per button; the id picks between a playback request and opening a search
     * screen.
     */
    private class ButtonClickListener constructor(
        private val mId: Int,
        private val mActivity: PlayActivity
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            when (mId) {
                BUTTON_PLAY -> mActivity.handlePlayButton(mActivity, PlayButtonType.PLAY_BUTTON_TYPE_PLAY)
                BUTTON_FIRST -> mActivity.handlePlayButton(mActivity, PlayButtonType.PLAY_BUTTON_TYPE_FIRST)
                BUTTON_LAST -> mActivity.handlePlayButton(mActivity, PlayButtonType.PLAY_BUTTON_TYPE_LAST)
                BUTTON_PREVIOUS -> mActivity.handlePlayButton(mActivity, PlayButtonType.PLAY_BUTTON_TYPE_PREVIOUS)
                BUTTON_NEXT -> mActivity.handlePlayButton(mActivity, PlayButtonType.PLAY_BUTTON_TYPE_NEXT)
                BUTTON_REWIND -> mActivity.handlePlayButton(mActivity, PlayButtonType.PLAY_BUTTON_TYPE_REWIND)
                BUTTON_FASTFORWARD -> mActivity.handlePlayButton(mActivity, PlayButtonType.PLAY_BUTTON_TYPE_FASTFORWARD)
                BUTTON_TIME_SEARCH -> {
                    // A hidden search button does nothing, even if a click reaches it.
                    if (v.visibility != View.VISIBLE) return
                    if (mActivity.playing) {
                        // Playback is stopped with suppressStop set, so the end-of-playback toast
                        // does not appear while the search screen opens.
                        mActivity.suppressStop = true
                        RjControlSearch.getInstance().requestStop()
                    }
                    val intent = Intent(mActivity, GotoActivity::class.java)
                    // With no frame yet the current clock time is sent; otherwise the last frame
                    // time converted to milliseconds.
                    val value = when {
                        RpCalcHelper.isZeroDateTime(mActivity.lastDateTime) -> System.currentTimeMillis()
                        else -> ChannelNames.toMillis(mActivity.lastDateTime)
                    }
                    intent.putExtra("LAST_FRAME_DATETIME", value)
                    // Request codes 111 (time search) and 112 (event search) both come back
                    // through onActivityResult.
                    mActivity.startActivityForResult(intent, 111)
                }
                BUTTON_EVENT_SEARCH -> {
                    if (v.visibility != View.VISIBLE) return
                    if (mActivity.playing) {
                        mActivity.suppressStop = true
                        RjControlSearch.getInstance().requestStop()
                    }
                    val intent = Intent(mActivity, EventSearchActivity::class.java)
                    val value = when {
                        RpCalcHelper.isZeroDateTime(mActivity.lastDateTime) -> System.currentTimeMillis()
                        else -> ChannelNames.toMillis(mActivity.lastDateTime)
                    }
                    intent.putExtra("LAST_FRAME_DATETIME", value)
                    mActivity.startActivityForResult(intent, 112)
                }
                else -> throw NullPointerException()
            }
        }

        /**
         * Ids passed in onCreate; each maps to one branch of onClick.
         */
        companion object {
            const val BUTTON_PLAY = 0
            const val BUTTON_TIME_SEARCH = 1
            const val BUTTON_EVENT_SEARCH = 2
            const val BUTTON_FIRST = 3
            const val BUTTON_LAST = 4
            const val BUTTON_PREVIOUS = 5
            const val BUTTON_NEXT = 6
            const val BUTTON_REWIND = 7
            const val BUTTON_FASTFORWARD = 8
        }
    }

    /**
     * One shared instance serves every view that needs a click listener with no action.
     */
    private class NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View) {
        }

        companion object {
            val INSTANCE: View.OnClickListener = NoOpClickListener()
        }
    }

    /**
     * Runs on the UI thread to show a list dialog of segment spots, titled with the service name
     * when it is non-empty.
     */
    private class SegmentSpotDialog(
        private val activity: PlayActivity,

        /**
         * 서버로 부터 받은 디바이스 녹화 세그먼트 정보 목록
         */
        private val segments: MutableList<RpStruct.SegmentSpot>,

        private val device: String,

        private val channel: Int
    ) : Runnable {
        /**
         * The tapped row's position selects the spot in segments, and that spot's own index is
         * sent with the dialog's channel.
         */
        private class SegmentSpotClickListener(private val spotDialog: SegmentSpotDialog) : DialogInterface.OnClickListener {

            override fun onClick(dialog: DialogInterface, which: Int) {
                RjControlSearch.getInstance().requestMoveToSegmentSpot(spotDialog.channel, spotDialog.segments.get(which).index)
            }
        }

        override fun run() {
            val items: MutableList<String> = ArrayList<String>()

            // Each row shows the spot index and segment id both plus one, the segment id
            // zero-padded to two digits, then the formatted time on an indented line: index 0 and
            // segment id 4 give "[#1] " plus the segment label and "05".
            for (spot in segments) {
                items.add(
                    String.format(
                        "[#%d] %s%02d\n\t%s",
                        spot.index + 1,
                        activity.getString(R.string.RS_SEGMENT),
                        spot.segmentId + 1,
                        ChannelNames.formatDateTime(spot.datetime)
                    )
                )
            }
            // An empty service name gives a title without the bracketed prefix.
            val title = when {
                device.isNotEmpty() -> String.format(
                    "[%s] %s",
                    device,
                    activity.getString(R.string.RS_SELECT_SEGMENT)
                )

                else -> activity.getString(R.string.RS_SELECT_SEGMENT)
            }
            MaterialAlertDialogBuilder(activity).setTitle(title).setItems(items.toTypedArray(), SegmentSpotClickListener(this)).show()
        }
    }

    /**
     * Every button first clears suppressStop and shows progress for the current layout before
     * sending its request.
     */
    fun handlePlayButton(activity: PlayActivity, buttonType: PlayButtonType) {
        activity.suppressStop = false

        val layout = activity.layoutState
        activity.setSelectionMode(false)
        activity.screenView!!.showProgress(layout)

        // The block group is shown after every request except a stop, which sends no request that
        // ends in a frame.
        var usePlayButtonBlock = true
        val control = RjControlSearch.getInstance()
        when (buttonType) {
            PlayButtonType.PLAY_BUTTON_TYPE_PLAY -> {
                // Pressing play while playing pauses the stream, restores the view and sends a
                // stop with suppressStop set, so no end toast appears; otherwise it sends play.
                if (activity.playing) {
                    activity.onPauseStream()
                    activity.restoreView()
                    activity.suppressStop = true
                    control.requestStop()
                    usePlayButtonBlock = false
                } else {
                    control.requestPlay()
                }
            }
            PlayButtonType.PLAY_BUTTON_TYPE_FIRST -> control.requestMoveToFirst()
            PlayButtonType.PLAY_BUTTON_TYPE_LAST -> control.requestMoveToLast()
            PlayButtonType.PLAY_BUTTON_TYPE_PREVIOUS -> control.requestMoveToPrevious()
            PlayButtonType.PLAY_BUTTON_TYPE_NEXT -> control.requestMoveToNext()
            PlayButtonType.PLAY_BUTTON_TYPE_REWIND -> control.requestRewind()
            PlayButtonType.PLAY_BUTTON_TYPE_FASTFORWARD -> control.requestFastforward()
        }

        // When shown, the group stays until onFrameLoaded or onNoFrameLoaded hides it.
        activity.findViewById<Group>(ViewIds.screenPlayButtonBlockGroup).visibility = if (usePlayButtonBlock) View.VISIBLE else View.GONE
    }

    /**
     * RjControlSearch play button type
     * 사용자의 버튼 입력 인자
     */
    enum class PlayButtonType {
        PLAY_BUTTON_TYPE_PLAY,
        PLAY_BUTTON_TYPE_FIRST,
        PLAY_BUTTON_TYPE_LAST,
        PLAY_BUTTON_TYPE_PREVIOUS,
        PLAY_BUTTON_TYPE_NEXT,
        PLAY_BUTTON_TYPE_REWIND,
        PLAY_BUTTON_TYPE_FASTFORWARD
    }
}
