/*
 * Runs the live-view screen: it connects to one or more remote devices through RjControlWatch,
 * draws their camera frames in a grid, and handles PTZ, heatmap, alarm-out and two-way audio
 * controls. onCreate registers the activity as the watch listener and starts connections on IO
 * coroutines. Each onConnected or onDisconnected call releases a connectSignal token, so streaming
 * devices connect one at a time. Each status or disconnect callback goes through refreshLiveState,
 * which counts down pendingStatusCount and only then builds cameraMultimap and calls changeLayout.
 * changeLayout decides which buttons to show and sends the camera list after a delay. Audio runs
 * from toggleAudioFromMenu through onAudioConnected and startAudio to the push-to-talk handlers,
 * and audioLock guards the player and microphone; leaving goes through finishWithResult.
 */
package com.zennenor.android.rasmobile.live

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.media.AudioManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.audio.AudioPlayer
import app.audio.MicManager
import app.site.ui.CallbackScheduler
import app.site.ui.ChannelNames
import app.site.ui.ConnectionInfoFactory
import app.site.ui.GridLayout2
import app.site.ui.SiteIconHelper
import app.control.AlarmOutAdapter
import app.control.NoOpClickListener
import app.control.NotifyRunnable
import app.control.RequestStatusAction
import app.control.EmptyCallback
import app.resource.ids.ViewIds
import app.settings.AppSettings
import app.ras.device.DeviceRepository
import app.session.ConnectionSession
import app.ras.settings.SettingsPrefs
import app.ui.animation.BaseActivity
import app.screen.FrameStatsCollector
import app.screen.FrameUpdateTask
import app.screen.LayoutRefreshTask
import app.screen.ListUpdateTask
import app.screen.ScreenMetrics
import app.ui.temperature.TemperatureSensorPanel
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.protobuf.ByteString
import com.zennenor.android.inexmobileplus.R
import com.zennenor.android.rasmobile.transition.TransitionActivity
import com.zennenor.android.rasmobile.util.App
import com.zennenor.android.redx.common.RjCore
import com.zennenor.android.redx.common.RjImageTransformer
import com.zennenor.android.redx.common.RjRender
import com.zennenor.android.redx.control.RjControlWatch
import com.zennenor.android.redx.rp.RpStruct
import com.zennenor.android.redx.rp.RpType
import com.zennenor.android.redx.service.RjServiceAdmin
import com.zennenor.android.redx.util.CameraMapUtil
import com.zennenor.android.redx.util.RpCalcHelper
import com.xw.repo.BubbleSeekBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.TimeZone

/**
 * Implements the watch and raw-frame listener interfaces that onCreate registers with
 * RjControlWatch. It also observes the process lifecycle so that sending the app to the background
 * ends the screen.
 */
class LiveActivity : BaseActivity(),
    LifecycleObserver,
    RjControlWatch.RjControlWatchListener,
    RjControlWatch.RjRawFrameListener
{

    // Created on the first accepted sling-shot tap, then added to screenView and reused by every
    // later tap.
    var rippleView: LottieAnimationView? = null

    // Created the first time the temperature menu item is picked. While it is expanded, sensor
    // updates fill it, and finishWithResult collapses it instead of leaving the screen.
    var temperatureSensorView: TemperatureSensorPanel? = null
    // Set to true in onAudioConnected and false in onAudioDisconnected. It decides whether
    // toggleAudioFromMenu connects or tears down audio, and whether onDestroy disconnects it.
    var audioConnected = false
    // audioChannel and audioCamera are the audio target chosen in startAudio. The push-to-talk
    // handler and the close requests address this same pair.
    var audioChannel = 0
    var audioCamera = 0
    // True when the camera's own audio is used, and false for the device-level extra channel. In
    // the device-level case the camera index passed in is cameraCount(channel), which is one past
    // the last camera.
    var audioOnCamera = false

    // heatmapCameraNames, heatmapDisplayFlags and heatmapCameraIds are parallel lists: the same
    // index describes one heatmap camera. All three are rebuilt together in refreshLiveState, so
    // their sizes match.
    val heatmapCameraNames: MutableList<String> = ArrayList()
    // Holds whether each heatmap is shown. The heatmap dialog flips these values, and changeLayout
    // re-applies them to the renderer after it sends the camera list.
    val heatmapDisplayFlags: MutableList<Boolean> = ArrayList()
    // Unique camera ids from CameraMapUtil.getUniqueCameraId. Whenever the renderer is told to
    // show or hide a heatmap, they are decoded back into channel and camera.
    val heatmapCameraIds: MutableList<Int> = ArrayList()
    // The seek bar value on a 0 to 100 scale. The renderer receives it times 0.01, so 50 becomes
    // an alpha of 0.5. refreshLiveState resets it to 50.
    var heatmapAlphaProgress = 50.0f

    // Plays incoming audio. onAudioDataLoaded fills its pending queue, and the receiving-audio
    // callbacks start and stop it.
    val audioReceiver: AudioPlayer = AudioPlayer()
    // Captures microphone audio. onSendingAudioOpened configures it with a callback that forwards
    // each captured buffer to the device.
    val audioSender: MicManager = MicManager()
    // Serializes starting and stopping the player and reconfiguring the microphone, because these
    // are reached from watch callbacks as well as UI events.
    val audioLock = Any()
    // The last format the microphone was configured with. Each open callback compares against it,
    // so the microphone is only reconfigured when the format changes. It is reset to the default
    // instance on close.
    var sendingAudioFormat: RpStruct.AudioFormat = RpStruct.AudioFormat.getDefaultInstance()

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screenType = BaseActivity.ScreenType.SCREEN_TYPE_LIVE
        GridLayout2.layoutType = GridLayout2.LayoutType.LAYOUT_TYPE_LIVE
        // Cleared so that in the streaming branch the first device's slots start at 0, because
        // each device's first slot is cameraMultimap.size.
        cameraMultimap.clear()
        // The watch is reset and this activity is set as its listener before any connect call, so
        // the callbacks from those connects reach this screen.
        val watchControl = RjControlWatch.getInstance()
        watchControl.reset()
        watchControl.setListener(this@LiveActivity)
        // Raw frame counts only reach onRawFrameReceived and onRawFrameDropped, and so
        // FrameStatsCollector, when this setting is on.
        if (SettingsPrefs.isFrameReceiveInformationEnabled()) {
            watchControl.setRawFrameListener(this@LiveActivity)
        }
        // Streaming through the service; otherwise a service device is connected directly below.
        if (ConnectionSession.hasStreamingService()) {
            // pendingStatusCount is set to the number of devices, so refreshLiveState builds the
            // layout only after that many status or disconnect reports. The trySend primes
            // connectSignal with one token, so the first loop pass does not wait.
            val deviceNames = deviceCameras.keys
            pendingStatusCount = deviceNames.size
            connectSignal.trySend(0)
            CoroutineScope(Dispatchers.IO).launch {
                for ((i, device) in deviceNames.withIndex()) {
                    // Wait until the previous device has answered before connecting the next one
                    connectSignal.receive()
                    // Keys each of the device's camera names by its position in streamTexts. For
                    // example, if streamTexts is a, b, c and the device has c and a, the map is 2
                    // to c and 0 to a. Any name not found in streamTexts lands on key -1.
                    val cameraNames = HashMap<Int, String>()
                    for (name in deviceCameras.getValue(device)) {
                        cameraNames[streamTexts.indexOf(name)] = name
                    }
                    // Only the first device gets true for the last argument. A negative result is
                    // handled below as a disconnect.
                    val connectResult = watchControl.connectStreaming(device, cameraNames, i == 0)
                    // Assigns consecutive global slots to this device's cameras, starting after
                    // the slots already used. For example, a first device with 3 cameras fills
                    // slots 0 to 2, and a second device with 2 cameras fills slots 3 and 4. Each
                    // slot maps to CameraMapUtil.getChannelSet(connectResult, slot).
                    var channel = cameraMultimap.size
                    val end = cameraNames.size + channel
                    while (channel < end) {
                        cameraMultimap[channel] = CameraMapUtil.getChannelSet(connectResult, channel)
                        channel++
                    }
                    // A failed connect is reported like a disconnect. That call also sends a
                    // connectSignal token, so the loop moves on to the next device, and it counts
                    // toward pendingStatusCount.
                    if (connectResult < 0) {
                        onDisconnected(connectResult, RpType.RDisconnectReason.RDISCONNECT_REASON_UNKNOWN)
                    }
                }
                // Cleared only after every device has had its connect attempt.
                finishOnDisconnect = false
            }
        } else {
            // A service layout with no streaming service cannot be shown here, so the screen
            // finishes at once with result 50006 and none of the views below are set up.
            if (ConnectionSession.sessionData.connectionDataType ==
                ConnectionSession.ConnectionDataType.CONNECTION_DATA_TYPE_SERVICE_LAYOUT) {
                setResult(50006)
                finish()
                return
            }
            // For a single service device, connectionHolder is overwritten with the root device's
            // info before the connect info is built from it.
            if (ConnectionSession.sessionData.connectionDataType ==
                ConnectionSession.ConnectionDataType.CONNECTION_DATA_TYPE_SERVICE_DEVICE) {
                connectionHolder.copyFrom(
                    ConnectionInfoFactory.instance.fromDeviceInfo(
                        ConnectionSession.sessionData.rootDevice.deviceInfo
                    )
                )
            }

            // The direct path connects one device, so pendingStatusCount goes up by one and a
            // single status or disconnect report triggers the layout.
            val info = ConnectionInfoFactory.instance.buildConnectInfo(connectionHolder,
                ConnectionInfoFactory.ConnectionType.CONNECTION_TYPE_WATCH)
            pendingStatusCount++
            finishOnDisconnect = false
            CoroutineScope(Dispatchers.IO).launch {
                // A FEN address needs the FEN server set before connecting; if that fails the
                // screen finishes and no connection is made.
                if (info.addressType == RpType.AddressType.ADDRESS_TYPE_FEN &&
                    !RjCore.getInstance().setFenServer(info.fenServerAddress, info.fenServerPort)) {
                    // finishWithResult touches views and finishes the activity, so it is posted to
                    // the UI thread from this IO coroutine.
                    runOnUiThread { finishWithResult(50009) }
                    return@launch
                }
                // The outcome arrives later through onConnected or onDisconnected, not as a value
                // used here.
                watchControl.connectDevice(info)
            }
        }

        // The three toolbar buttons start the audio toggle, the alarm-out dialog and the PTZ
        // panel.
        findViewById<AppCompatImageView>(R.id.screenAudioButton).setOnClickListener { toggleAudioFromMenu() }
        findViewById<AppCompatImageView>(R.id.screenAlarmButton).setOnClickListener { showAlarmOutDialog() }
        findViewById<AppCompatImageView>(R.id.screenPTZButton).setOnClickListener { togglePtzPanel() }
        // Press restyles the button and asks to open sending audio; release or cancel restores the
        // style, sets volume back and closes sending. Other touch actions return false, so they
        // are not consumed.
        findViewById<MaterialButton>(R.id.screenPushToTalkButton).setOnTouchListener { _, event ->
            val action = event.action
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    // PUSHED TO TALK ENABLED
                    findViewById<MaterialButton>(R.id.screenPushToTalkButton).apply {
                        setTextColor(SiteIconHelper.resolveThemeAttr(this@LiveActivity, R.attr.RC_white))
                        setStrokeColorResource(android.R.color.transparent)
                        setIconTintResource(R.color.RC_white)
                        setBackgroundColor(SiteIconHelper.resolveThemeAttr(this@LiveActivity, R.attr.RC_main))
                    }
                    // Device-level audio needs REMOTE_SUPPORT_AUDIO_EXTRA_CHANNEL_OUT from the
                    // device, and camera audio needs the camera's isSupportAudioOut. When the
                    // needed one is missing, a toast is shown and the touch is consumed without
                    // opening sending. The button stays restyled until release.
                    if ((!audioOnCamera && !RjControlWatch.getInstance()
                            .isSupport(RpType.RemoteSupport.REMOTE_SUPPORT_AUDIO_EXTRA_CHANNEL_OUT)) || (audioOnCamera && !RjControlWatch.getInstance()
                            .cameraStatus(audioChannel, audioCamera).isSupportAudioOut)
                    ) {
                        Toast.makeText(this, getString(R.string.RS_AUDIO_OUT_NOT_AVAILABLE),
                            Toast.LENGTH_SHORT).show()
                        return@setOnTouchListener true
                    }
                    // Incoming audio is muted while talking, so the speaker does not feed back
                    // into the microphone. Release restores the volume to 1.0.
                    audioReceiver.setVolume(0.0f)
                    RjControlWatch
                        .getInstance()
                        .requestSendingAudioOpen(audioChannel, audioCamera)
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // PUSHED TO TALK DISABLED
                    findViewById<MaterialButton>(R.id.screenPushToTalkButton).apply {
                        setTextColor(SiteIconHelper.resolveThemeAttr(this@LiveActivity, R.attr.RC_main))
                        setStrokeColorResource(R.color.RC_main)
                        setIconTintResource(R.color.RC_main)
                        setBackgroundColor(
                            SiteIconHelper.resolveThemeAttr(
                                this@LiveActivity,
                                R.attr.RC_blackDim40
                            )
                        )
                    }
                    // Restores playback volume before sending is closed, matching the mute on
                    // press.
                    audioReceiver.setVolume(1.0f)
                    RjControlWatch.getInstance().requestSendingAudioClose(audioChannel, audioCamera)
                }

                else -> return@setOnTouchListener false
            }
            true
        }

        // Sets the initial overlay state with an empty message and the disconnect label.
        setOverlayMessage("", true,
            getString(R.string.RS_DISCONNECT),
            false)

        // Registers with the process lifecycle, so onAppBackgrounded fires when the whole app
        // stops. onDestroy removes the registration.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    // Fires on the process-wide ON_STOP, which means the app as a whole has gone to the
    // background. The screen then leaves with result 50002.
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onAppBackgrounded() {
        finishWithResult(50002)
    }

    // Does nothing once the activity is already finishing, so repeated calls set no second result.
    // An expanded temperature panel only collapses, and the screen stays. Otherwise the watch is
    // disconnected before the result is set and the activity finishes.
    fun finishWithResult(code: Int) {
        if (isFinishing()) {
            return
        }
        // An open temperature panel is closed first instead of leaving the screen
        val panel = temperatureSensorView
        if (panel != null && panel.expanded) {
            panel.hide()
            return
        }
        RjControlWatch.getInstance().disconnect()
        setResult(code)
        finish()
    }

    // For service sessions the count is the child device count of the root device or of the root
    // layout, depending on the data type. For direct connections it is the watch's own camera
    // count.
    fun totalCameraCount(): Int {
        return if (ConnectionSession.isServiceType()) {
            if (ConnectionSession.sessionData.connectionDataType ==
                ConnectionSession.ConnectionDataType.CONNECTION_DATA_TYPE_SERVICE_DEVICE) {
                ConnectionSession.sessionData.rootDevice.childDevicesCount
            } else {
                ConnectionSession.sessionData.rootLayout.childDevicesCount
            }
        } else {
            RjControlWatch.getInstance().totalCameraCount()
        }
    }

    // Undoes what the screen registered: the lifecycle observer, the raw frame listener, live
    // audio, frame statistics and the scheduled callbacks named by key. Audio is only torn down
    // when audioConnected is still true.
    override fun onDestroy() {
        super.onDestroy()

        try {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(this)

            RjControlWatch.getInstance().setRawFrameListener(null)

            if (audioConnected) {
                RjControlWatch.getInstance().disconnectAudio(audioChannel, audioCamera)
                audioReceiver.stop()
                audioSender.stop()
            }
            FrameStatsCollector.INSTANCE.clearAll()
            FrameStatsCollector.listener = null
            CallbackScheduler.unregister("FRAME_UPDATE_CHECK")
            // Same key that refreshLiveState registers the sensor status check under.
            CallbackScheduler.unregister("THERMAL_SENSOR_CHECK")
        }
        catch (e: java.lang.Exception) {
            e.toString()
        }
    }

    // Queues each received audio chunk for the player, with hysteresis on the queue length. Once
    // 256 chunks are pending, new chunks are discarded until the player has drained below 10;
    // between those two limits the previous dropping state holds.
    override fun onAudioDataLoaded(channel: Int, camera: Int, data: ByteString) {
        val bytes = data.toByteArray()
        try {
            // Stop queueing once the buffer is full and resume after it has drained below 10 frames
            if (audioReceiver.pending.size == 256) {
                audioReceiver.dropping = true
            }
            if (audioReceiver.pending.size < 10) {
                audioReceiver.dropping = false
            }
            if (!audioReceiver.dropping) {
                audioReceiver.pending.put(bytes)
            }
        } catch (e: InterruptedException) {
        }
    }

    // Releases the connect token so the streaming loop can connect the next device. For direct
    // connections it also records, on the UI thread, which features the device supports and
    // updates the stored device entry keyed by connectionHolder.primaryKey.
    override fun onConnected(channel: Int, deviceInfo: RpStruct.DeviceInfo) {
        connectSignal.trySend(0)
        if (!ConnectionSession.isServiceType()) {
            runOnUiThread {
                if (deviceInfo.isSupport2FA) {
                    SettingsPrefs.unlockTfaFunction()
                }
                if (deviceInfo.isSupportPush) {
                    SettingsPrefs.unlockPushFunction()
                }
                DeviceRepository.INSTANCE.updateFromDeviceInfo(connectionHolder.primaryKey, deviceInfo)
            }
        }
    }

    // Releases the connect token in every case. When no cameras remain and finishOnDisconnect is
    // false, the disconnect reason becomes the activity result, with the backgrounded reason
    // swapped as noted below. Otherwise the disconnect counts as one report toward
    // pendingStatusCount through refreshLiveState.
    override fun onDisconnected(channel: Int, reason: RpType.RDisconnectReason) {
        connectSignal.trySend(0)
        val watchControl = RjControlWatch.getInstance()
        if (watchControl.totalCameraCount() == 0 && !finishOnDisconnect) {
            runOnUiThread {
                setResult(reason.number)
                // A backgrounded app is passed to the caller as its live variant instead of its own
                // number.
                if (reason.number == RpType.RDisconnectReason.RDISCONNECT_REASON_APP_BACKGROUNDED_VALUE) {
                    setResult(RpType.RDisconnectReason.RDISCONNECT_REASON_APP_BACKGROUNDED_ON_LIVE_VALUE)
                }
                setFinishOnDisconnect(true)
            }
        } else {
            runOnUiThread {
                refreshLiveState()
            }
        }
    }

    // Runs on the watch's thread. Frames from unknown cameras (channel -1) or from cameras in
    // either covert state are dropped. For the rest, the slot's last-seen time is stamped so
    // FrameStatsCollector can flag stale slots, and drawing is handed to the UI thread unless
    // frames are suspended.
    override fun onFrameLoaded(channel: Int, frame: RpStruct.Frame) {
        val control = RjControlWatch.getInstance()

        val status = control.cameraStatus(channel, frame.camera)
        if (status.channel == -1) {
            return
        }
        if (status.state == RpType.CameraState.CAMERA_STATE_COVERT1 || status.state == RpType.CameraState.CAMERA_STATE_COVERT2) {
            return
        }

        // Reverse lookup from channel and camera to grid slot. Only the first matching slot is
        // stamped.
        val identities = cameraMultimap.filterValues {
            it.channel == channel && it.camera == frame.camera
        }.keys

        if (identities.isNotEmpty()) {
            val index = identities.first()
            FrameStatsCollector.lastSeen[index] = System.currentTimeMillis()
        }

        // suspendFrames is set while leaving for search and before the layout is ready. The
        // last-seen stamp above still happens, so slots are not reported as stale.
        if (suspendFrames) {
            return
        }

        runOnUiThread(FrameUpdateTask(this, channel  ,frame , false))
    }

    // Only fills the panel while IoT is supported and the panel is expanded. Sensors beyond the
    // number of rows are ignored. A blank name is replaced by the sensor's position, so the first
    // unnamed sensor shows as 0. Value 23.5 with unit C shows as "23.5 C".
    override fun onReceiveTemperatureSensorInfo(channel: Int, sensors: List<RpStruct.TemperatureSensorInfo>) {
        if (AppSettings.isSupportIot()) {
            runOnUiThread {
                temperatureSensorView?.takeIf { it.expanded }?.apply {
                    sensors.forEachIndexed { index, sensor ->
                        if (index < indexViews.size) {
                            val sensorIndex =
                                if (sensor.name.isNotBlank()) sensor.name else index.toString()
                            val value = "${sensor.value} ${sensor.unit}"
                            indexViews[index].visibility = View.VISIBLE
                            valueViews[index].visibility = View.VISIBLE
                            indexViews[index].text = sensorIndex
                            valueViews[index].text = value
                        }
                    }
                }
            }
        }
    }

    // Stops the player under audioLock, so it cannot interleave with a start from the open
    // callback.
    override fun onReceivingAudioClosed(channel: Int, camera: Int) {
        synchronized(audioLock) {
            audioReceiver.stop()
        }
    }

    // A format change restarts playback the same way as an open, with the speakerphone set again
    // and the player started with the new format.
    override fun onReceivingAudioFormatChanged(channel: Int, camera: Int, format: RpStruct.AudioFormat) {
        onReceivingAudioOpened(channel, camera, format)
    }

    // Both steps run under audioLock, so a close callback cannot stop the player halfway through
    // setup.
    override fun onReceivingAudioOpened(channel: Int, camera: Int, format: RpStruct.AudioFormat) {
        synchronized(audioLock) {
            // 1. Play through the speakerphone
            (getSystemService(Context.AUDIO_SERVICE) as AudioManager).also {
                it.mode = AudioManager.MODE_CURRENT
                it.isSpeakerphoneOn = true
            }
            // 2. Start playback with the received format
            audioReceiver.start(format)
        }
    }

    // The format reset makes the next open reconfigure the microphone unless the new format equals
    // the default instance.
    override fun onSendingAudioClosed(channel: Int, camera: Int) {
        audioSender.stop()
        sendingAudioFormat = RpStruct.AudioFormat.getDefaultInstance()
    }

    // When opened is true, the microphone is reconfigured only if the format changed, stopping any
    // running capture first. The new callback forwards every captured buffer to sendAudioData for
    // this channel and camera, then capture starts if it is not already running. When opened is
    // false, capture stops and a toast is shown on the UI thread.
    override fun onSendingAudioOpened(channel: Int, camera: Int, opened: Boolean, format: RpStruct.AudioFormat) {
        synchronized(audioLock) {
            if (opened) {
                // 1. Update configure
                if (sendingAudioFormat != format) {
                    if (audioSender.isRecording()) {
                        audioSender.stop()
                    }
                    sendingAudioFormat = format
                    audioSender.configure(format, object: MicManager.FrameCallback {
                        override fun accept(data: ByteArray, size: Int): Boolean {
                            RjControlWatch.getInstance().sendAudioData(
                                channel,
                                camera,
                                data,
                                size
                            )
                            return true
                        }

                    })
                }
                // 2. Try to start recording by MicManager
                if (!audioSender.isRecording()) {
                    audioSender.start()
                }
            }
            // If another channel camera already uses audio out, this error.
            else {
                if (audioSender.isRecording()) {
                    audioSender.stop()
                }
                runOnUiThread {
                    Toast.makeText(this, getString(R.string.RS_AUDIO_OUT_NOT_AVAILABLE_OR_FULL_CHANNEL),
                        Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    // Each device's status report counts toward pendingStatusCount. Once the layout has been
    // built, refreshLiveState ignores later reports.
    override fun onStatusLoaded(channel: Int) {
        runOnUiThread {
            refreshLiveState()
        }
    }

    // Passes the received byte count to the info overlay when one is present.
    override fun onNetworkUsage(usage: RpStruct.NetworkUsage) {
        infoOverlay?.updateReceivedData(usage.bytes)
    }

    // Builds the overflow menu and sets which items are visible from the current layout, image and
    // session state. Every click is handled in the listener below, which returns true so the click
    // is consumed.
    override fun openEtcMenu(anchor: View) {
        val popupMenu = PopupMenu(this, anchor)
        popupMenu.menuInflater.inflate(R.menu.menu_live_etc, popupMenu.menu)
        val isSingleLayout = currentLayout.liveLayout == GridLayout2.GridSize.LAYOUT_1X1
        val hasImage = ScreenMetrics.hasImage()
        val canSearch = ConnectionSession.isServiceType() || connectionHolder.supportSearch
        // Service sessions need the search authority; otherwise visibility follows canSearch. In a
        // service session canSearch is always true, so only the authority check matters there.
        val searchVisible = if (ConnectionSession.isServiceType() && !RjServiceAdmin.getInstance()
                .hasUserAuthority(RpType.ServiceUserAuthority.SERVICE_USER_AUTHORITY_SEARCH)) false else canSearch
        popupMenu.menu.findItem(R.id.liveEtcMoveToSearch).setVisible(searchVisible)
        popupMenu.menu.findItem(R.id.liveEtcHeatmap).setVisible(RjControlWatch.getInstance().hasHeatmap())
        popupMenu.menu.findItem(R.id.liveEtcSmartFilter)
            .setVisible(currentLayout.liveLayout == GridLayout2.GridSize.LAYOUT_1X1 && !isDewarping()
                    && isSmartFilterAvailable() && hasImage)
        popupMenu.menu.findItem(R.id.liveEtcSiteImage)
            .setVisible(isSingleLayout && ConnectionSession.sessionData.layoutIndex >= 0 && hasImage)
        popupMenu.menu.findItem(R.id.liveEtcCapture).setVisible(hasImage)
        // Only one of the two ratio items is visible, chosen by isVideoRatio. Both call the same
        // toggle.
        popupMenu.menu.findItem(R.id.liveEtcScreenRatio).setVisible(!isVideoRatio() && !isDewarping() && hasImage)
        popupMenu.menu.findItem(R.id.liveEtcVideoRatio).setVisible(isVideoRatio() && !isDewarping() && hasImage)
        popupMenu.menu.findItem(R.id.liveEtcInformation).setVisible(true)
        // Shown only when IoT and supportSyraRa hold, the target name is KTT, and the default time
        // zone id is Asia/Seoul, compared ignoring case.
        popupMenu.menu.findItem(R.id.liveEtcEmergencyCall)
            .setVisible(AppSettings.isSupportIot() && connectionHolder.supportSyraRa
                    && AppSettings.isTargetName("KTT") && TimeZone.getDefault()
                .getID().equals("Asia/Seoul", ignoreCase = true))
        popupMenu.menu.findItem(R.id.liveTemperatureSensor)
            .setVisible(AppSettings.isSupportIot() && connectionHolder.supportSyraRa)
        popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    // Frames are frozen and the session's data type is restored to the previous
                    // one. Service types then choose a target: none shows a toast and stays, more
                    // than one opens a picker, and exactly one selects index 0. Then the watch
                    // disconnects and TransitionActivity opens toward playback.
                    R.id.liveEtcMoveToSearch -> {
                        suspendFrames = true
                        popupMenu.dismiss()
                        val sessionData = ConnectionSession.sessionData
                        sessionData.connectionDataType = sessionData.previousDataType
                        if (ConnectionSession.sessionData.connectionDataType ==
                            ConnectionSession.ConnectionDataType.CONNECTION_DATA_TYPE_SERVICE_DEVICE ||
                            ConnectionSession.sessionData.connectionDataType ==
                            ConnectionSession.ConnectionDataType.CONNECTION_DATA_TYPE_SERVICE_LAYOUT) {
                            val targets = ConnectionSession.buildSelectionList()
                            val size = targets.size
                            if (size == 0) {
                                Toast.makeText(this@LiveActivity,
                                    getString(R.string.RDISCONNECT_REASON_NO_CONNECTABLE_DEVICE),
                                    Toast.LENGTH_SHORT).show()
                                return true
                            }
                            // With several targets, the choice does the disconnect and transition
                            // inside the dialog. Cancelling resumes frames and stays on this
                            // screen.
                            if (size != 1) {
                                MaterialAlertDialogBuilder(this@LiveActivity)
                                    .setTitle(R.string.RS_SELECT_SERVICE_OR_DEVICE)
                                    .setItems(targets.toTypedArray()) { _, which ->
                                        ConnectionSession.selectDevice(which)
                                        RjControlWatch.getInstance().disconnect()
                                        TransitionActivity.transitionType =
                                            TransitionActivity.TransitionType.TRANSITION_TYPE_TO_PLAY
                                        val intent = Intent(applicationContext, TransitionActivity::class.java)
                                        // FLAG_ACTIVITY_FORWARD_RESULT passes the transition
                                        // screen's result back to whoever started this live
                                        // screen.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                                        startActivity(intent)
                                        finish()
                                    }
                                    .setCancelable(true)
                                    .setOnCancelListener { suspendFrames = false }
                                    .show()
                                return true
                            }
                            ConnectionSession.selectDevice(0)
                        }
                        RjControlWatch.getInstance().disconnect()
                        // For every type except service layout, the first cell index and grid size
                        // are saved, so playback opens on the same layout.
                        if (ConnectionSession.sessionData.connectionDataType !=
                            ConnectionSession.ConnectionDataType.CONNECTION_DATA_TYPE_SERVICE_LAYOUT) {
                            ConnectionSession.setLayoutType(currentLayout.indices[0], currentLayout.liveLayout)
                        }
                        TransitionActivity.transitionType = TransitionActivity.TransitionType.TRANSITION_TYPE_TO_PLAY
                        val intent = Intent(applicationContext, TransitionActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                        startActivity(intent)
                        finish()
                    }

                    R.id.liveEtcVideoRatio, R.id.liveEtcScreenRatio -> screenView?.toggleAspectRatio()
                    // The heatmap dialog applies changes immediately, and OK only closes it. List
                    // checks start from heatmapDisplayFlags; a tap flips the stored flag and tells
                    // the renderer for the decoded channel and camera. Only user moves of the seek
                    // bar change the alpha, and the stored value reopens the bar at the same
                    // place.
                    R.id.liveEtcHeatmap -> {
                        val builder = MaterialAlertDialogBuilder(this@LiveActivity)
                        val dialogView = LayoutInflater.from(this@LiveActivity)
                            .inflate(R.layout.layout_dialog_heatmap_setting, LinearLayout(this@LiveActivity), false)
                        val listViewAdapter = ArrayAdapter<String?>(this@LiveActivity,
                            R.layout.layout_item_heatmap_camera, heatmapCameraNames)
                        dialogView.findViewById<ListView>(R.id.heatmapIsDisplayList).setAdapter(listViewAdapter)
                        dialogView.findViewById<ListView>(R.id.heatmapIsDisplayList).setChoiceMode(ListView.CHOICE_MODE_MULTIPLE)
                        var i = 0
                        while (i < heatmapDisplayFlags.size) {
                            dialogView.findViewById<ListView>(R.id.heatmapIsDisplayList).setItemChecked(i, heatmapDisplayFlags.get(i))
                            i++
                        }
                        dialogView.findViewById<ListView>(R.id.heatmapIsDisplayList)
                            .setOnItemClickListener(object : AdapterView.OnItemClickListener {
                                override fun onItemClick(parent: AdapterView<*>?, view: View?,
                                                         position: Int,
                                                         id: Long) {
                                    // The new state comes from the stored flag rather than the
                                    // view's check state, so the model and the renderer stay in
                                    // step.
                                    val isChecked = !heatmapDisplayFlags.get(position)
                                    (view as CheckedTextView).setChecked(isChecked)
                                    heatmapDisplayFlags.set(position, isChecked)
                                    val cameraId = heatmapCameraIds[position]
                                    RjRender.getInstance()
                                        .setDisplayHeatMap(CameraMapUtil.getChannel(cameraId),
                                            CameraMapUtil.getCamera(cameraId),
                                            isChecked)
                                }
                            })
                        dialogView.findViewById<BubbleSeekBar>(R.id.heatmapSeekBar)
                            .setOnProgressChangedListener(object : BubbleSeekBar.OnProgressChangedListener {
                                override fun onProgressChanged(bubbleSeekBar: BubbleSeekBar,
                                                               progress: Int,
                                                               progressFloat: Float,
                                                               fromUser: Boolean) {
                                    if (fromUser) {
                                        heatmapAlphaProgress = progressFloat
                                        RjRender.getInstance().setHeatMapAlpha((progressFloat * 0.01).toFloat())
                                    }
                                }

                                override fun getProgressOnActionUp(bubbleSeekBar: BubbleSeekBar,
                                                                   progress: Int,
                                                                   progressFloat: Float) {
                                }

                                override fun getProgressOnFinally(bubbleSeekBar: BubbleSeekBar,
                                                                  progress: Int,
                                                                  progressFloat: Float,
                                                                  fromUser: Boolean) {
                                }
                            })
                        dialogView.findViewById<BubbleSeekBar>(R.id.heatmapSeekBar).setProgress(heatmapAlphaProgress)
                        builder.setTitle(R.string.RS_HEAT_MAP)
                        builder.setView(dialogView)
                        builder.setPositiveButton(R.string.RS_OK) { _, _ -> }
                        builder.show()
                    }

                    R.id.liveEtcEmergencyCall -> {
                        showEmergencyCall()
                    }

                    R.id.liveEtcSiteImage -> {
                        finishWithSiteImage()
                    }

                    R.id.liveEtcCapture -> {
                        finishWithCapture()
                    }

                    R.id.liveEtcSmartFilter -> toggleSmartFilter()
                    // The panel is created once with the content root as parent, then brought to
                    // front, shown and marked expanded. Marking it expanded is what lets sensor
                    // updates fill it and lets back collapse it.
                    R.id.liveTemperatureSensor -> {
                        if (temperatureSensorView == null) {
                            temperatureSensorView = TemperatureSensorPanel(this@LiveActivity,
                                findViewById<View>(android.R.id.content) as ViewGroup,
                                EmptyCallback()
                            )
                        }
                        temperatureSensorView?.let {
                            it.sensorView2.bringToFront()
                            it.sensorView2.visibility = View.VISIBLE
                            it.expanded = true
                        }
                    }
                    // Shows the number of visible cells, capped at the grid's size squared. For
                    // example, a grid of size 3 has 9 cells, so 12 indices show 9 and 4 indices
                    // show 4.
                    R.id.liveEtcInformation -> {
                        val size = currentLayout.indices.size
                        val cellCount = currentLayout.liveLayout.size * currentLayout.liveLayout.size
                        showScreenInfo(
                            if (size > cellCount) cellCount else size
                        )
                    }

                    else -> {}
                }
                return true
            }
        })
        popupMenu.show()
    }

    // Leaves the screen with the code captureResultCode gives for the site-image case.
    private fun finishWithSiteImage() {
        finishWithResult(captureResultCode(true))
    }

    // Leaves the screen with the code captureResultCode gives for the capture case.
    private fun finishWithCapture() {
        finishWithResult(captureResultCode(false))
    }

    // Builds the alarm-out list, with an optional beep entry first (alarmId -1 and an empty guid)
    // followed by the outputs. Service sessions take beep support and outputs from the first
    // cell's camera and its root guid; an empty root guid means no dialog. Direct sessions take
    // beep support from the device and outputs from alarmOutList for the chosen channel.
    fun showAlarmOutDialog() {
        val devices = ArrayList<RpStruct.AlarmDevice>()
        var rootGuid = ""
        if (ConnectionSession.isServiceType()) {
            val index = currentLayout.indices[0]
            if (cameraMultimap.containsKey(index)) {
                val set = cameraMultimap[index]!!
                if (RjControlWatch.getInstance().isServiceBeepSupport(set.channel, set.camera)) {
                    devices.add(RpStruct.AlarmDevice.newBuilder().setAlarmId(-1).setGuidString("")
                        .setName(getString(R.string.RS_BEEP)).build())
                }
            }
        } else if (RjControlWatch.getInstance().isSupport(RpType.RemoteSupport.REMOTE_SUPPORT_ALARMOUT_BEEP)) {
            devices.add(RpStruct.AlarmDevice.newBuilder().setAlarmId(-1).setGuidString("")
                .setName(getString(R.string.RS_BEEP)).build())
        }
        // A 1x1 layout uses the focused camera's channel; otherwise slot 0's channel is used.
        val channel = (if (currentLayout.liveLayout == GridLayout2.GridSize.LAYOUT_1X1) focusedChannelSet()
        else cameraMultimap.getValue(0)).channel
        if (ConnectionSession.isServiceType()) {
            val index = currentLayout.indices[0]
            rootGuid = RjServiceAdmin.getInstance().getRootGuidFromCameraGuid(streamTexts[index])
            if (rootGuid.isEmpty()) {
                return
            }
            for (device in RjServiceAdmin.getInstance().getAlarmOutDeviceList(rootGuid)) {
                // An unnamed output gets the alarm-out label with alarmId plus one in two digits,
                // so alarmId 4 becomes 05.
                val name = if (device.name.isBlank()) {
                    String.format("%s %02d",
                        App.instance.applicationContext.getString(R.string.RS_ALARM_OUT), device.alarmId + 1)
                } else {
                    device.name
                }
                devices.add(device.toBuilder().setName(name).build())
            }
        } else {
            for (device in RjControlWatch.getInstance().alarmOutList(channel)) {
                val name = if (device.name.isBlank()) {
                    String.format("%s %02d",
                        App.instance.applicationContext.getString(R.string.RS_ALARM_OUT), device.alarmId + 1)
                } else {
                    device.name
                }
                devices.add(device.toBuilder().setName(name).build())
            }
        }
        val alarmOutAdapter = AlarmOutAdapter(this, channel, rootGuid, devices)
        val builder = MaterialAlertDialogBuilder(this)
        builder.setAdapter(alarmOutAdapter, NoOpClickListener.INSTANCE)
        builder.setCancelable(true)
        builder.show()
        // The adapter is notified 100 ms after the dialog is shown, through NotifyRunnable.
        uiHandler.postDelayed(NotifyRunnable(alarmOutAdapter), 100L)
    }

    // Does nothing when the first cell has no camera. Otherwise it connects audio for that cell's
    // channel on portAudio, and onAudioConnected continues from there. When already connected, it
    // closes receiving and sending, restores the button tint and volume, then disconnects, and
    // onAudioDisconnected hides the push-to-talk controls.
    fun toggleAudioFromMenu() {
        if (cameraMultimap[currentLayout.indices[0]] == null) return
        startLoading()
        if (!audioConnected) {
            val set = cameraMultimap[currentLayout.indices[0]]
            if (set != null) {
                startLoading()
                RjControlWatch.getInstance().connectAudio(set.channel, connectionHolder.portAudio)
            }
        } else if (cameraMultimap[currentLayout.indices[0]] != null && audioConnected) {
            RjControlWatch.getInstance().requestReceivingAudioClose(audioChannel, audioCamera)
            findViewById<AppCompatImageView>(R.id.screenAudioButton)
                .setColorFilter(SiteIconHelper.resolveThemeAttr(this, R.attr.RC_white))
            audioReceiver.setVolume(1.0f)
            RjControlWatch.getInstance().requestSendingAudioClose(audioChannel, audioCamera)
            startLoading()
            RjControlWatch.getInstance().disconnectAudio(audioChannel, audioCamera)
        }
    }

    // Records the target, shows the push-to-talk controls with an icon for camera or device-level
    // audio, and tints the audio button. If the target has no audio input, the no-audio-in marker
    // is shown and receiving is not opened. Otherwise onReceivingAudioOpened starts playback.
    private fun startAudio(channel: Int, camera: Int, onCamera: Boolean) {
        audioChannel = channel
        audioCamera = camera
        audioOnCamera = onCamera
        val icon = if (onCamera) R.drawable.ic_02_audio_on_cam else R.drawable.ic_02_audio_on_nvr
        findViewById<MaterialButton>(R.id.screenPushToTalkButton).icon =
            ContextCompat.getDrawable(App.instance.applicationContext, icon)
        findViewById<ConstraintLayout>(R.id.screenPushToTalkLayout).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.screenAudioButton)
            .setColorFilter(SiteIconHelper.resolveThemeAttr(this, R.attr.RC_main))
        findViewById<ConstraintLayout>(R.id.screenPushToTalkLayout).bringToFront()
        findViewById<AppCompatImageView>(R.id.screenPushToTalkNoAudioIn).visibility = View.INVISIBLE
        if (!onCamera && !RjControlWatch.getInstance().isSupport(RpType.RemoteSupport.REMOTE_SUPPORT_AUDIO_EXTRA_CHANNEL_IN)
            || onCamera && !RjControlWatch.getInstance().cameraStatus(channel, camera).isSupportAudioIn) {
            findViewById<AppCompatImageView>(R.id.screenPushToTalkNoAudioIn).visibility = View.VISIBLE
        } else {
            RjControlWatch.getInstance().requestReceivingAudioOpen(audioChannel, audioCamera)
        }
    }

    // Builds the live layout once all pending devices have reported. Setting the count to -1
    // afterwards means later calls decrement to -2 and below and never match 0 again, so the
    // layout is built only once. For example, with two devices the first call leaves 1 and
    // returns, and the second reaches 0 and proceeds.
    private fun refreshLiveState() {
        // Runs once every pending device has reported its status
        if (--pendingStatusCount != 0) {
            return
        }
        pendingStatusCount = -1
        setLoading(false)
        heatmapAlphaProgress = 50.0f
        RjRender.getInstance().setHeatMapAlpha((50.0f * 0.01).toFloat())
        // Each reported status is mapped under the key status.camera, overwriting entries the
        // streaming branch put there.
        for (status in RjControlWatch.getInstance().cameraStatuses()) {
            cameraMultimap[status.camera] = CameraMapUtil.getChannelSet(status.channel, status.camera)
        }
        val cameraCount = totalCameraCount()
        setDeviceCount(cameraCount)
        // Without a pending layout, the grid is sized for the camera count and shows slots 0 to
        // cells minus one.
        val grid = GridLayout2.layoutForCount(cameraCount)
        val cellCount = grid.size * grid.size
        val indices = IntArray(cellCount) { it }
        // A layout saved in the session is applied with OSD off, its grid capped at liveMaxLayout.
        // It is then reset to 1x1 and index -1, so it applies only once.
        if (ConnectionSession.layoutData.layoutIndex != -1) {
            screenView!!.setOSD(false)
            var pendingGrid = ConnectionSession.layoutData.layoutType
            if (pendingGrid > GridLayout2.liveMaxLayout) {
                pendingGrid = GridLayout2.liveMaxLayout
            }
            changeLayout(
                GridLayout2.createPage(ConnectionSession.layoutData.layoutIndex, totalCameraCount(), pendingGrid)
                    .indices.toIntArray(),
                pendingGrid
            )
            screenView!!.setOSD(true)
            val pending = ConnectionSession.layoutData
            pending.layoutType = GridLayout2.GridSize.LAYOUT_1X1
            pending.layoutIndex = -1
        } else {
            changeLayout(indices, grid)
        }
        screenView!!.applyCameraStatus(RjControlWatch.getInstance().cameraStatuses())
        if (!RjControlWatch.getInstance().hasValidCamera()) {
            setLoading(false)
        }
        // Heatmap lists are rebuilt from cameras with an active heatmap, named by description or
        // by ChannelNames, and all shown at first.
        heatmapCameraNames.clear()
        heatmapDisplayFlags.clear()
        heatmapCameraIds.clear()
        for (status in RjControlWatch.getInstance().cameraStatuses()) {
            if (status.isActiveHeatmap) {
                val name = if (status.description.isEmpty()) {
                    ChannelNames.cameraName(this, status.camera)
                } else {
                    status.description
                }
                val uniqueCameraId = CameraMapUtil.getUniqueCameraId(status.channel, status.camera)
                heatmapCameraNames.add(name)
                heatmapDisplayFlags.add(true)
                heatmapCameraIds.add(uniqueCameraId)
            }
        }
        // Frames resume only now that cameraMultimap and the layout are in place.
        suspendFrames = false
        if (AppSettings.isSupportIot() && connectionHolder.supportSyraRa) {
            // Registers the sensor status request under the key that onDestroy unregisters.
            CallbackScheduler.register("THERMAL_SENSOR_CHECK", 1, RequestStatusAction.INSTANCE)
        }
    }

    // Camera-level audio is tied to one camera, so it is torn down before the layout changes. The
    // page refresh and list update are then posted to the UI thread and frame statistics restart
    // with a new listener. If any valid camera exists, the button visibility is worked out and the
    // camera list is sent after refreshIntervalMs.
    override fun changeLayout(indices: IntArray, grid: GridLayout2.GridSize) {
        if (audioConnected && audioOnCamera) {
            toggleAudioFromMenu()
        }
        val channelSets = getChannelSets(indices)
        val validSets = validChannelSets(channelSets)
        if (!RjControlWatch.getInstance().hasValidCameraInList(channelSets)) {
            setLoading(false)
        }
        val layout = GridLayout2.createPage(indices[0], totalCameraCount(), grid)
        runOnUiThread(LayoutRefreshTask(this, layout))
        val statuses = RjControlWatch.getInstance().cameraStatuses()
        runOnUiThread(ListUpdateTask(this, statuses))
        FrameStatsCollector.INSTANCE.initFrameCheck()
        // A slot reported as stale gets a no-frame OSD message, and totals are passed on to
        // updateFrameStatus.
        FrameStatsCollector.listener = object : FrameStatsCollector.StatsListener {
            override fun onChannelStale(index: Int) {
                runOnUiThread {
                    screenView?.setOsdMessage(index, getString(R.string.RS_NO_FRAME))
                }
            }

            override fun onStatsUpdated(totalReceived: Int, totalDropped: Int, secReceived: Int, secDropped: Int,
                                 stats: List<FrameStatsCollector.RawFrameInfo>) {
                updateFrameStatus(totalReceived, totalDropped, secReceived, secDropped, stats)
            }
        }
        if (validSets.size > 0) {
            // A single view checks the one camera: an unknown camera ends the screen with result
            // 50007. A PTZ bitmask or isPTZAbf shows the PTZ button, and alarm-out and audio
            // buttons follow the camera's and device's support.
            if (grid == GridLayout2.GridSize.LAYOUT_1X1) {
                val first = channelSets[0]
                val status = RjControlWatch.getInstance().cameraStatus(first.channel, first.camera)
                if (status.channel == -1 && status.camera == -1) {
                    finishWithResult(50007)
                }
                if (status.channel != -1 && RpCalcHelper.isPTZEnabled(status.ptzFunctionBitmask)
                    || RjControlWatch.getInstance().isPTZAbf(first.channel, first.camera)) {
                    findViewById<AppCompatImageView>(R.id.screenPTZButton).visibility = View.VISIBLE
                }
                if (ConnectionSession.isServiceType() && RjServiceAdmin.getInstance()
                        .hasUserAuthority(RpType.ServiceUserAuthority.SERVICE_USER_AUTHORITY_ALARM_OUT_CONTROL)) {
                    val index = currentLayout.indices[0]
                    val rootGuid = RjServiceAdmin.getInstance().getRootGuidFromCameraGuid(streamTexts[index])
                    if (rootGuid.isNotEmpty() && (!RjServiceAdmin.getInstance().getAlarmOutDeviceList(rootGuid).isEmpty()
                                || RjControlWatch.getInstance().isServiceBeepSupport(first.channel, first.camera))) {
                        setAlarmButtonVisible(true)
                    }
                } else if (!ConnectionSession.isServiceType()
                    && (RjControlWatch.getInstance().alarmOutList(validSets[0].channel).size > 0
                            && RjControlWatch.getInstance().isSupport(RpType.RemoteSupport.REMOTE_SUPPORT_ALARMOUT)
                            || RjControlWatch.getInstance().isSupport(RpType.RemoteSupport.REMOTE_SUPPORT_ALARMOUT_BEEP))) {
                    setAlarmButtonVisible(true)
                }
                if (status.isSupportAudioIn || status.isSupportAudioOut
                    || RjControlWatch.getInstance().isSupport(RpType.RemoteSupport.REMOTE_SUPPORT_AUDIO_EXTRA_CHANNEL_IN)
                    || RjControlWatch.getInstance().isSupport(RpType.RemoteSupport.REMOTE_SUPPORT_AUDIO_EXTRA_CHANNEL_OUT)) {
                    setAudioVisible(true)
                }
            } else if (RjControlWatch.getInstance().connectedChannelCount() < 2) {
                if (ConnectionSession.isServiceType()) {
                    if (ConnectionSession.sessionData.connectionDataType ==
                        ConnectionSession.ConnectionDataType.CONNECTION_DATA_TYPE_SERVICE_DEVICE) {
                        val rootGuid = RjServiceAdmin.getInstance().getRootGuidFromCameraGuid(streamTexts[0])
                        if (rootGuid.isNotEmpty() && RjServiceAdmin.getInstance()
                                .hasUserAuthority(RpType.ServiceUserAuthority.SERVICE_USER_AUTHORITY_ALARM_OUT_CONTROL)
                            && (!RjServiceAdmin.getInstance().getAlarmOutDeviceList(rootGuid).isEmpty()
                                    || RjControlWatch.getInstance()
                                .isServiceBeepSupport(channelSets[0].channel, channelSets[0].camera))) {
                            setAlarmButtonVisible(true)
                        }
                    }
                } else {
                    if (RjControlWatch.getInstance().alarmOutList(channelSets[0].channel).size > 0
                        && RjControlWatch.getInstance().isSupport(RpType.RemoteSupport.REMOTE_SUPPORT_ALARMOUT)
                        || RjControlWatch.getInstance().isSupport(RpType.RemoteSupport.REMOTE_SUPPORT_ALARMOUT_BEEP)) {
                        setAlarmButtonVisible(true)
                    }
                    if (RjControlWatch.getInstance().isSupport(RpType.RemoteSupport.REMOTE_SUPPORT_AUDIO_EXTRA_CHANNEL_IN)
                        || RjControlWatch.getInstance().isSupport(RpType.RemoteSupport.REMOTE_SUPPORT_AUDIO_EXTRA_CHANNEL_OUT)) {
                        setAudioVisible(true)
                    }
                }
            }
            // Heatmaps are hidden 20 ms after the layout change. They are shown again from
            // heatmapDisplayFlags once the camera list has been sent below.
            uiHandler.postDelayed({
                for (id in heatmapCameraIds) {
                    RjRender.getInstance()
                        .setDisplayHeatMap(CameraMapUtil.getChannel(id), CameraMapUtil.getCamera(id), false)
                }
            }, 20L)
            // The camera list is sent after refreshIntervalMs, which drops to 0 after the first time
            // so later layout changes apply immediately.
            uiHandler.postDelayed({
                if (!RjControlWatch.getInstance().hasValidCameraInList(channelSets)) {
                    showNoCameraMessage(true)
                }
                RjControlWatch.getInstance().setCameraList(channelSets)
                // Flags without a matching id are skipped, so a size mismatch is tolerated.
                heatmapDisplayFlags.forEachIndexed { index, shown ->
                    if (index < heatmapCameraIds.size) {
                        val id = heatmapCameraIds[index]
                        RjRender.getInstance()
                            .setDisplayHeatMap(CameraMapUtil.getChannel(id), CameraMapUtil.getCamera(id), shown)
                    }
                }
                refreshIntervalMs = 0L
            }, refreshIntervalMs)
        }
    }

    // Asks the renderer for fresh defog info, then redraws defog for the focused camera.
    override fun requestDefogUpdate() {
        val set = focusedChannelSet()
        RjRender.getInstance().requestImmediateDefogInfoUpdate()
        screenView!!.refreshDefog(set.channel, set.camera)
    }

    // Accepted only when the camera's PTZ bitmask allows velocity moves and either the channel
    // supports them or the session is a service. The tap point is normalized to 0 to 1.
    override fun onSlingShot(point: PointF) {
        val set = focusedChannelSet()
        val velocityMove = RpCalcHelper.isVelocityMove(RjControlWatch.getInstance()
            .cameraStatus(set.channel, set.camera).ptzFunctionBitmask)
                && (RjControlWatch.getInstance().isSupport(set.channel, RpType.RemoteSupport.REMOTE_SUPPORT_PTZ_VELOCITY_MOVE)
                || ConnectionSession.isServiceType())
        if (!velocityMove) {
            return
        }
        val identities = cameraMultimap.filterValues {
            it.channel == set.channel && it.camera == set.camera
        }.keys
        if (identities.isEmpty()) {
            return
        }
        val index = identities.first()
        // Taps on the letterbox bars above and below the image are ignored
        val margin = (1.0f - ScreenMetrics.imageHeight(index) / ScreenMetrics.imageWidth(index)) / 2.0f
        if (!isVideoRatio() && margin > 0.0f) {
            if (point.y < margin || point.y > 1.0f - margin) {
                return
            }
        }
        RjControlWatch.getInstance().setAdvancedPTZ(set.channel, set.camera,
            RpType.AdvancedPtzCommand.ADVANCED_PTZ_COMMAND_SLING_SHOT,
            RpStruct.Point.newBuilder().setX(point.x.toDouble()).setY(point.y.toDouble()).build())
        if (rippleView == null) {
            rippleView = LottieAnimationView(this)
            rippleView!!.bringToFront()
            rippleView!!.setAnimation("ripple_loader.json")
            rippleView!!.setScale(1.0f)
            rippleView!!.speed = 3.0f
            rippleView!!.scaleType = ImageView.ScaleType.CENTER_INSIDE
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            rippleView!!.layoutParams = params
            screenView!!.addView(rippleView)
        }
        // Plays the ripple at the view created on the first call.
        rippleView!!.playAnimation()
    }

    // Back and close both leave with result 1, or only collapse an expanded temperature panel.
    override fun onBackRequested() {
        finishWithResult(1)
    }

    override fun onCloseRequested() {
        finishWithResult(1)
    }

    // Skipped when no camera is focused. Loading shows until onReceivePTZPresetList clears it.
    override fun requestPresetList() {
        val set = focusedChannelSet()
        if (set.channel == -1) {
            return
        }
        RjControlWatch.getInstance().requestPTZPresetList(set.channel, set.camera)
        startLoading()
    }

    override fun requestNetworkUsage() {
        RjControlWatch.getInstance().requestNetworkUsage()
    }

    override fun sendPtz(command: RpType.PtzCommand, value: Int) {
        val set = focusedChannelSet()
        if (set.channel == -1) {
            return
        }
        RjControlWatch.getInstance().setPTZ(set.channel, set.camera, command, value)
    }

    // Uses the same velocity-move test as onSlingShot. Velocity moves send the normalized point.
    // Other cameras get the PTZ command numbered by direction, with value 1 for every direction
    // except 16, which sends 0.
    override fun onPtzMove(direction: Int, point: PointF) {
        val set = focusedChannelSet()
        val velocityMove = RpCalcHelper.isVelocityMove(RjControlWatch.getInstance()
            .cameraStatus(set.channel, set.camera).ptzFunctionBitmask)
                && (RjControlWatch.getInstance().isSupport(set.channel, RpType.RemoteSupport.REMOTE_SUPPORT_PTZ_VELOCITY_MOVE)
                || ConnectionSession.isServiceType())
        if (velocityMove) {
            RjControlWatch.getInstance().setAdvancedPTZ(set.channel, set.camera,
                RpType.AdvancedPtzCommand.ADVANCED_PTZ_COMMAND_MOVE,
                RpStruct.Point.newBuilder().setX(point.x.toDouble()).setY(point.y.toDouble()).build())
        } else {
            sendPtz(RpType.PtzCommand.forNumber(direction), if (direction != 16) 1 else 0)
        }
    }

    // Motion commands go to the image transformer for the focused camera, not to the device.
    override fun onMotionCommand(command: RpStruct.MotionCommand) {
        val set = focusedChannelSet()
        if (set.channel == -1) {
            return
        }
        RjImageTransformer.getInstance().setMotionCommand(set.channel, set.camera, command)
    }

    // Service sessions report STREAMING, and direct sessions report WATCH.
    override fun connectionTypeName(): String {
        return if (ConnectionSession.isServiceType()) "STREAMING" else "WATCH"
    }

    override fun onScreenSelected(position: Int) {
    }

    // Runs on the UI thread after audio connects. Device-level audio depends on extra-channel
    // support; camera audio needs a 1x1 view and a camera with audio in or out. With both
    // available, a dialog lets the user pick NVR or camera. With one, it starts directly. With
    // neither, the layout is shown but nothing starts.
    override fun onAudioConnected(channel: Int) {
        runOnUiThread {
            setLoading(false)
            audioConnected = true
            val set = cameraMultimap[currentLayout.indices[0]]
            if (set != null) {
                val nvrAudio = RjControlWatch.getInstance()
                    .isSupport(set.channel, RpType.RemoteSupport.REMOTE_SUPPORT_AUDIO_EXTRA_CHANNEL_IN)
                        || RjControlWatch.getInstance()
                    .isSupport(set.channel, RpType.RemoteSupport.REMOTE_SUPPORT_AUDIO_EXTRA_CHANNEL_OUT)
                val status = RjControlWatch.getInstance().cameraStatus(set.channel, set.camera)
                val cameraAudio = status.channel != -1 && currentLayout.liveLayout == GridLayout2.GridSize.LAYOUT_1X1
                        && (status.isSupportAudioIn || status.isSupportAudioOut)
                val nvrCamera = RjControlWatch.getInstance().cameraCount(set.channel)
                if (cameraAudio && nvrAudio) {
                    val items = listOf("NVR", getString(R.string.RS_CAMERA))
                    val builder = MaterialAlertDialogBuilder(this)
                    builder.setTitle(R.string.RS_AUDIO)
                    builder.setItems(items.toTypedArray()) { _, which ->
                        if (which == 0) {
                            startAudio(set.channel, nvrCamera, false)
                        } else if (which == 1) {
                            startAudio(set.channel, set.camera, true)
                        }
                    }.show()
                } else {
                    findViewById<ConstraintLayout>(R.id.screenPushToTalkLayout).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.screenPushToTalkLayout).bringToFront()
                    if (cameraAudio) {
                        startAudio(set.channel, set.camera, true)
                    } else if (nvrAudio) {
                        startAudio(set.channel, nvrCamera, false)
                    }
                }
            }
        }
    }

    // Hides the push-to-talk controls and clears loading. Every reason except logout is shown as a
    // toast prefixed with the audio label.
    override fun onAudioDisconnected(channel: Int, reason: RpType.RDisconnectReason) {
        runOnUiThread {
            audioConnected = false
            setLoading(false)
            findViewById<ConstraintLayout>(R.id.screenPushToTalkLayout).visibility = View.GONE
            if (reason != RpType.RDisconnectReason.RDISCONNECT_REASON_LOGOUT) {
                val text = String.format(getString(R.string.RS_AUDIO) + ": " + ChannelNames.reasonText(this, reason))
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Updates the state shown in the camera's slot. Any state other than active also clears that
    // camera's picture.
    override fun onCameraStateChanged(channel: Int, camera: Int, state: RpType.CameraState) {
        runOnUiThread {
            val identities = cameraMultimap.filterValues {
                it.channel == channel && it.camera == camera
            }.keys
            if (identities.isEmpty()) {
                return@runOnUiThread
            }
            val index = identities.first()
            screenView!!.updateCameraState(index, state)
            if (state != RpType.CameraState.CAMERA_STATE_ACTIVE) {
                screenView!!.clearCamera(channel, camera)
            }
        }
    }

    // Adds dropped raw frames to the slot's statistics. This only happens when the raw frame
    // listener was registered in onCreate.
    override fun onRawFrameDropped(channel: Int, camera: Int, count: Int) {
        runOnUiThread {
            val identities = cameraMultimap.filterValues {
                it.channel == channel && it.camera == camera
            }.keys
            if (identities.isEmpty()) {
                return@runOnUiThread
            }
            FrameStatsCollector.INSTANCE.countDropped(identities.first(), count)
        }
    }

    // Counts one received raw frame for the matching slot.
    override fun onRawFrameReceived(channel: Int, camera: Int) {
        runOnUiThread {
            val identities = cameraMultimap.filterValues {
                it.channel == channel && it.camera == camera
            }.keys
            if (identities.isEmpty()) {
                return@runOnUiThread
            }
            FrameStatsCollector.INSTANCE.countReceived(identities.first())
        }
    }

    // Labels are 1-based, so a preset with index 0 and name Gate shows as #1 followed by two tabs
    // and Gate. Tapping an item passes its list position, not preset.index, to
    // requestPTZPresetMove.
    override fun onReceivePTZPresetList(channel: Int, presets: List<RpStruct.PtzPreset>) {
        runOnUiThread {
            setLoading(false)
            val items = ArrayList<String>()
            for (preset in presets) {
                items.add(String.format("#%d\t\t%s", preset.index + 1, preset.name))
            }
            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.RS_PRESET)
                .setItems(items.toTypedArray()) { _, which ->
                    val set = focusedChannelSet()
                    if (set.channel == -1) {
                        return@setItems
                    }
                    RjControlWatch.getInstance().requestPTZPresetMove(set.channel, set.camera, which)
                }.show()
        }
    }

    override fun onReceiveProfileData(info: RpStruct.ProfileInfo) {
        TODO("not implemented")
    }

    override fun onCrmRemoteControlResponse(channel: Int, info: RpStruct.CrmResponseInfo) {}
    override fun onSyraRaCommandResponse(channel: Int,
                                            command: RpType.SyraRaCommand,
                                            result: RpType.SyraRaResult) {
    }

    override fun onSyraRaStatus(channel: Int, status: RpType.SyraRaStatus) {
    }
}
