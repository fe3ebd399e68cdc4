/*
 * Applies the result of the admin push-off sequence to a SiteDetailActivity on its UI thread. On
 * success it flips the site's isLocal flag, stores the reported GUID as the serial number, saves
 * the device list and redraws the push view. On failure it shows a short RS_PUSH_OFF_FAIL toast.
 * Both paths clear the loading state.
 */
package app.ui.push;

import android.widget.Toast;

import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.rasmobile.main.detail.SiteDetailActivity;
import com.zennenor.android.redx.rp.RpType;

import app.ras.device.DeviceRepository;

public final class PushOffCallback implements PushState.PushCallback {
    public final SiteDetailActivity activity;

    public PushOffCallback(final SiteDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(final String adminGuid) {
        // All work is wrapped in runOnUiThread, so this callback may be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is flipped rather than set to a fixed value, so it depends on isLocal
                // still holding its state from before the request.
                activity.siteInfo.isLocal = !(activity.siteInfo.isLocal);
                activity.siteInfo.serialNumber = adminGuid;
                DeviceRepository.INSTANCE.updateDevice(activity.siteInfo);
                DeviceRepository.INSTANCE.saveDevices();

                activity.setLoading(false);
                activity.updatePushView(activity.siteInfo.isLocal);
            }
        });
    }

    @Override
    public void onFailure(final RpType.RDisconnectReason reason) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, activity.getString(R.string.RS_PUSH_OFF_FAIL), Toast.LENGTH_SHORT).show();
                activity.setLoading(false);
            }
        });
    }
}
