/*
 * Adapts RjControlWatch events to a CameraListCallback and leaves every other event empty. When a
 * device's status loads, it collects the active cameras from the shared RjControlWatch instance
 * into a map from camera number to description. It then reports that map and disconnects the
 * device. A disconnect is passed on unless its reason is logout.
 */
package app.widget.config;

import com.google.protobuf.ByteString;

import com.zennenor.android.redx.control.RjControlWatch;
import com.zennenor.android.redx.rp.RpStruct;
import com.zennenor.android.redx.rp.RpType;

import java.util.List;
import java.util.TreeMap;

public final class ControlWatchCallback implements RjControlWatch.RjControlWatchListener {

    /**
     * Receives the results of loading the camera list and any disconnect that is not a logout.
     */
    public final CameraListCallback callback;

    /**
     * The empty handlers below ignore their events; only onDisconnected and onStatusLoaded act.
     */
    @Override
    public void onNetworkUsage(RpStruct.NetworkUsage usage) {
    }

    @Override
    public void onConnected(int deviceId, RpStruct.DeviceInfo info) {
    }

    @Override
    public void onReceivePTZPresetList(int deviceId, List<RpStruct.PtzPreset> presetList) {
    }

    @Override
    public void onCrmRemoteControlResponse(int deviceId, RpStruct.CrmResponseInfo info) {
    }

    @Override
    public void onCameraStateChanged(int deviceId, int camera, RpType.CameraState state) {
    }

    @Override
    public void onFrameLoaded(int deviceId, RpStruct.Frame frame) {
    }

    @Override
    public void onReceiveProfileData(RpStruct.ProfileInfo info) {
    }

    @Override
    public void onAudioConnected(int deviceId) {
    }

    @Override
    public void onAudioDataLoaded(int deviceId, int channel, ByteString packet) {
    }

    @Override
    public void onAudioDisconnected(int device, RpType.RDisconnectReason error) {
    }

    @Override
    public void onReceivingAudioOpened(int deviceId, int channel, RpStruct.AudioFormat format) {
    }

    @Override
    public void onReceivingAudioFormatChanged(int deviceId, int channel, RpStruct.AudioFormat format) {
    }

    @Override
    public void onReceivingAudioClosed(int deviceId, int channel) {
    }

    @Override
    public void onSendingAudioOpened(int deviceId, int inputChannel, boolean success, RpStruct.AudioFormat format) {
    }

    @Override
    public void onSendingAudioClosed(int deviceId, int inputChannel) {
    }

    @Override
    public void onSyraRaStatus(int deviceId, RpType.SyraRaStatus status) {
    }

    @Override
    public void onSyraRaCommandResponse(int deviceId, RpType.SyraRaCommand command, RpType.SyraRaResult result) {
    }

    @Override
    public void onReceiveTemperatureSensorInfo(int deviceId, List<RpStruct.TemperatureSensorInfo> data) {
    }

    @Override
    public void onDisconnected(int deviceId, RpType.RDisconnectReason reason) {
        // A logout disconnect is dropped here, so the callback hears only of other reasons.
        if (reason != RpType.RDisconnectReason.RDISCONNECT_REASON_LOGOUT) {
            callback.onDisconnected(deviceId, reason);
        }
    }

    @Override
    public void onStatusLoaded(int deviceId) {
        // A TreeMap keeps cameras sorted by number, which gives ChannelAdapter its row order.
        TreeMap<Integer, String> channels = new TreeMap<>();

        // Statuses are read from the shared instance rather than from deviceId.
        for (RpStruct.CameraStatus status : RjControlWatch.getInstance().cameraStatuses()) {
            // Inactive cameras are left out; a repeated camera number keeps the last description
            // put.
            if (status.getState() == RpType.CameraState.CAMERA_STATE_ACTIVE) {
                channels.put(status.getCamera(), status.getDescription());
            }
        }

        // The list is reported before the connection is closed below.
        callback.onChannelListLoaded(deviceId, channels);

        // The device is disconnected once its camera list has been reported, so the connection is
        // not kept.
        RjControlWatch.getInstance().disconnect(deviceId);
    }

    public ControlWatchCallback(CameraListCallback callback) {
        this.callback = callback;
    }
}
