/*
 * Runs one short device session at a time to query a device's guard status, send it a guard
 * command, or switch off its siren, and reports the outcome to a listener. Each public entry point
 * stores the device id, control type and listener in shared fields, then calls connect() to open a
 * watch connection. onConnected sends the request chosen by the control type, and the reply
 * callback records the value and disconnects. onDisconnected then reports the stored result and
 * updates SyraRaStatusCache, while dispatchCallback reports a failure at once when no connection
 * can be started. Because all state lives in one object, a new request overwrites the fields of
 * any session still running.
 */
package app.syrara

import app.ras.device.DeviceRepository
import app.site.ui.ConnectionInfoFactory
import com.google.protobuf.ByteString
import com.zennenor.android.redx.common.RjCore
import com.zennenor.android.redx.control.RjControlWatch
import com.zennenor.android.redx.rp.RpStruct
import com.zennenor.android.redx.rp.RpType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object SyraRaController : RjControlWatch.RjControlWatchListener {
    /**
     * Requests and several callbacks run on this default-dispatcher scope, so the fields below are
     * read and written from more than one thread without locking.
     */
    private val scope = CoroutineScope(Dispatchers.Default)
    /**
     * Stays -1 until a request sets it; onDisconnected and dispatchCallback report this stored
     * value rather than the id the library passes in.
     */
    private var deviceId = -1
    private var controlType = ControlType.CONTROL_TYPE_CHECK_STATUS
    private var lastStatus = RpType.SyraRaStatus.SELF_GUARD_STATUS_UNKNOWN
    private var lastCommand = RpType.SyraRaCommand.SELF_GUARD_COMMAND_START
    private var lastResult = RpType.SyraRaResult.SELF_GUARD_RESULT_FAIL_UNKNOWN
    private var statusCallback: StatusListener? = null
    private var commandCallback: CommandListener? = null
    private var sirenCallback: SirenListener? = null

    fun checkStatus(deviceId: Int, listener: StatusListener) {
        this.deviceId = deviceId
        statusCallback = listener
        // Resets the status so that a session ending without a status reply reports and caches
        // UNKNOWN instead of a status left over from an earlier check.
        lastStatus = RpType.SyraRaStatus.SELF_GUARD_STATUS_UNKNOWN
        controlType = ControlType.CONTROL_TYPE_CHECK_STATUS
        connect()
    }

    fun sendCommand(deviceId: Int, command: RpType.SyraRaCommand, listener: CommandListener) {
        this.deviceId = deviceId
        commandCallback = listener
        lastCommand = command
        // Resets the previous result so a session that ends before a reply cannot report the
        // result of an earlier command.
        lastResult = RpType.SyraRaResult.SELF_GUARD_RESULT_FAIL_UNKNOWN
        controlType = ControlType.CONTROL_TYPE_SET_COMMAND
        connect()
    }

    // Siren off: the control type picks the request, the listener gets the result.
    fun connect(deviceId: Int, controlType: ControlType, listener: SirenListener) {
        this.deviceId = deviceId
        this.controlType = controlType
        sirenCallback = listener
        connect()
    }

    fun connect() {
        // Registers this object as the watch listener before connecting, so the library's events
        // for this session arrive here.
        RjControlWatch.getInstance().setListener(this)
        val device = DeviceRepository.INSTANCE.findByPrimaryKey(deviceId)
        // New devices and devices without SyraRa support are answered at once through
        // dispatchCallback, without opening a connection.
        if (!DeviceRepository.INSTANCE.isNewDevice(device) && device.supportSyraRa) {
            scope.launch {
                val params: RpStruct.DeviceConnectInfo =
                    ConnectionInfoFactory.instance.buildConnectInfo(device, ConnectionInfoFactory.ConnectionType.CONNECTION_TYPE_WATCH)
                // For a FEN address the relay server must be set first; if that fails, the session
                // is never opened and the failure is reported instead.
                if (params.addressType === RpType.AddressType.ADDRESS_TYPE_FEN
                    && !RjCore.getInstance()
                        .setFenServer(params.fenServerAddress, params.fenServerPort)
                ) {
                    dispatchCallback()
                } else {
                    RjControlWatch.getInstance().connectDevice(params)
                }
            }
        } else {
            dispatchCallback()
        }
    }

    /**
     * Reports a failure for the current control type without any session: status checks get false
     * with UNKNOWN, commands get FAIL_UNKNOWN with the requested command, and siren-off gets
     * false.
     */
    fun dispatchCallback() {
        when (controlType) {
            ControlType.CONTROL_TYPE_CHECK_STATUS -> {
                if (statusCallback != null) {
                    statusCallback!!.onStatusResult(deviceId, false, RpType.SyraRaStatus.SELF_GUARD_STATUS_UNKNOWN)
                }
            }
            ControlType.CONTROL_TYPE_SET_COMMAND -> {
                if (commandCallback != null) {
                    commandCallback!!.onCommandResult(deviceId, lastCommand, RpType.SyraRaResult.SELF_GUARD_RESULT_FAIL_UNKNOWN)
                }
            }
            ControlType.CONTROL_TYPE_SIREN_OFF -> {
                if (sirenCallback != null) {
                    sirenCallback!!.onSirenResult(deviceId, false)
                }
            }
        }
    }

    /**
     * Sends the request chosen by the stored control type once the connection is up; the session
     * is later closed from the reply callbacks, or here for siren-off.
     */
    override fun onConnected(deviceId: Int, info: RpStruct.DeviceInfo) {
        scope.launch {
            when (controlType) {
                ControlType.CONTROL_TYPE_CHECK_STATUS -> {
                    RjControlWatch.getInstance().sendSyraRaCommand(
                        deviceId,
                        RpType.SyraRaCommand.SELF_GUARD_COMMAND_QUERY_STATUS
                    )
                }
                ControlType.CONTROL_TYPE_SET_COMMAND -> {
                    RjControlWatch.getInstance().sendSyraRaCommand(deviceId, lastCommand)
                }
                ControlType.CONTROL_TYPE_SIREN_OFF -> {
                    RjControlWatch.getInstance().sendSirenOff(deviceId)
                    // Siren-off gets no reply callback here, so the session is closed after a
                    // fixed one-second pause.
                    delay(1000)
                    RjControlWatch.getInstance().disconnect(deviceId)
                }
            }
        }
    }

    override fun onDisconnected(deviceId: Int, reason: RpType.RDisconnectReason) {
        // Only a logout reason counts as success; any other reason makes the status check and
        // siren-off report false and the command report FAIL_UNKNOWN.
        val isLoggedOut = reason === RpType.RDisconnectReason.RDISCONNECT_REASON_LOGOUT
        when (controlType) {
            ControlType.CONTROL_TYPE_CHECK_STATUS -> {
                // Caches lastStatus whatever the reason, so a check that ended before any reply
                // stores UNKNOWN for this device.
                SyraRaStatusCache.putStatus(SyraRaController.deviceId, lastStatus)
                if (statusCallback != null) {
                    statusCallback!!.onStatusResult(
                        SyraRaController.deviceId,
                        isLoggedOut,
                        lastStatus
                    )
                }
            }
            ControlType.CONTROL_TYPE_SET_COMMAND -> {
                // Example: after a START command the device replies SUCCESS and the session ends
                // with logout, so SUCCESS is reported and the cache is set to GUARD_ON; if the
                // session ends with another reason, FAIL_UNKNOWN is reported and the cache is left
                // as it was.
                val result = if (isLoggedOut) lastResult else RpType.SyraRaResult.SELF_GUARD_RESULT_FAIL_UNKNOWN
                // 命令执行成功时，更新缓存的守卫状态
                if (isLoggedOut && lastResult === RpType.SyraRaResult.SELF_GUARD_RESULT_SUCCESS) {
                    // Commands other than start, forced start and stop leave the cache untouched
                    // even on success.
                    if (lastCommand === RpType.SyraRaCommand.SELF_GUARD_COMMAND_START || lastCommand === RpType.SyraRaCommand.SELF_GUARD_COMMAND_FORCED_START) {
                        SyraRaStatusCache.putStatus(
                            SyraRaController.deviceId,
                            RpType.SyraRaStatus.SELF_GUARD_STATUS_GUARD_ON
                        )
                    } else if (lastCommand === RpType.SyraRaCommand.SELF_GUARD_COMMAND_STOP) {
                        SyraRaStatusCache.putStatus(
                            SyraRaController.deviceId,
                            RpType.SyraRaStatus.SELF_GUARD_STATUS_GUARD_OFF
                        )
                    }
                }
                if (commandCallback != null) {
                    commandCallback!!.onCommandResult(SyraRaController.deviceId, lastCommand, result)
                }
            }
            ControlType.CONTROL_TYPE_SIREN_OFF -> {
                if (sirenCallback != null) {
                    sirenCallback!!.onSirenResult(SyraRaController.deviceId, isLoggedOut)
                }
            }
        }
    }

    /**
     * The audio, video, sensor and other callbacks from here on are left empty; only connection,
     * status and command events drive this controller.
     */
    override fun onReceivingAudioOpened(
        deviceId: Int,
        channel: Int,
        audioFormat: RpStruct.AudioFormat
    ) {
    }

    override fun onReceivingAudioFormatChanged(
        deviceId: Int,
        channel: Int,
        audioFormat: RpStruct.AudioFormat
    ) {
    }

    override fun onReceivingAudioClosed(deviceId: Int, channel: Int) {}
    override fun onAudioConnected(deviceId: Int) {}
    override fun onAudioDisconnected(deviceId: Int, reason: RpType.RDisconnectReason) {}
    override fun onSendingAudioOpened(
        deviceId: Int,
        channel: Int,
        isPlayNoti: Boolean,
        audioFormat: RpStruct.AudioFormat
    ) {
    }

    override fun onSendingAudioClosed(deviceId: Int, channel: Int) {}
    override fun onAudioDataLoaded(deviceId: Int, channel: Int, audioData: ByteString) {}
    override fun onSyraRaStatus(deviceId: Int, status: RpType.SyraRaStatus) {
        // Stores the status for onDisconnected, then closes the session only while a status check
        // is running, so a status that arrives during a command or siren session does not end it.
        lastStatus = status
        scope.launch {
            if (controlType == ControlType.CONTROL_TYPE_CHECK_STATUS) {
                RjControlWatch.getInstance().disconnect(deviceId)
            }
        }
    }

    override fun onStatusLoaded(deviceId: Int) {}
    override fun onSyraRaCommandResponse(
        deviceId: Int,
        command: RpType.SyraRaCommand,
        result: RpType.SyraRaResult
    ) {
        // Overwrites lastCommand with the command the device answered, so onDisconnected reports
        // and caches by that command rather than the one sent.
        lastCommand = command
        lastResult = result
        scope.launch {
            if (controlType == ControlType.CONTROL_TYPE_SET_COMMAND) {
                RjControlWatch.getInstance().disconnect(deviceId)
            }
        }
    }

    override fun onReceiveProfileData(profileInfo: RpStruct.ProfileInfo) {}
    override fun onReceiveTemperatureSensorInfo(
        deviceId: Int,
        infoList: List<RpStruct.TemperatureSensorInfo>
    ) {
    }

    override fun onReceivePTZPresetList(deviceId: Int, presetList: List<RpStruct.PtzPreset>) {}
    override fun onFrameLoaded(deviceId: Int, frame: RpStruct.Frame) {}
    override fun onNetworkUsage(networkUsage: RpStruct.NetworkUsage) {}
    override fun onCrmRemoteControlResponse(deviceId: Int, crmResponseInfo: RpStruct.CrmResponseInfo) {
    }

    override fun onCameraStateChanged(deviceId: Int, channel: Int, state: RpType.CameraState) {}

    /**
     * Selects which request onConnected sends and how dispatchCallback and onDisconnected report
     * the outcome.
     */
    enum class ControlType {
        CONTROL_TYPE_CHECK_STATUS, CONTROL_TYPE_SET_COMMAND, CONTROL_TYPE_SIREN_OFF
    }

    /**
     * isSucceeded is true only when the session ended with a logout disconnect; on an immediate
     * failure it is false and the status is UNKNOWN.
     */
    interface StatusListener {
        fun onStatusResult(
            deviceId: Int,
            isSucceeded: Boolean,
            status: RpType.SyraRaStatus
        )
    }

    /**
     * On any failure path the result is FAIL_UNKNOWN; the device's own result is passed on only
     * after a logout disconnect.
     */
    interface CommandListener {
        fun onCommandResult(
            deviceId: Int,
            command: RpType.SyraRaCommand,
            result: RpType.SyraRaResult
        )
    }

    /**
     * isSucceeded is true only when the siren-off session ended with a logout disconnect.
     */
    interface SirenListener {
        fun onSirenResult(deviceId: Int, isSucceeded: Boolean)
    }
}
