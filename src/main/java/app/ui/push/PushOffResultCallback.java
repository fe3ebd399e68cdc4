/*
 * Handles the push server's reply to a push-off request on the activity's UI thread. A success, or
 * any result code other than -1, counts as done: the site's isLocal flag is flipped, the device
 * list saved and the push view redrawn. Otherwise a long RS_PUSH_OFF_FAIL toast is shown. Loading
 * ends in every case.
 */
package app.ui.push;

import android.widget.Toast;

import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.rasmobile.main.detail.SiteDetailActivity;

import app.push.api.PushApi;
import app.ras.device.DeviceRepository;

public final class PushOffResultCallback implements PushApi.PushCallback {

    public final SiteDetailActivity activity;

    public PushOffResultCallback(final SiteDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(final boolean success, final int resultCode, final String message, final String email) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // For example, success false with resultCode 0 still takes this branch. Only
                // success false with resultCode -1 reaches the toast.
                if (success || resultCode != -1) {
                    activity.siteInfo.isLocal = !(activity.siteInfo.isLocal);
                    DeviceRepository.INSTANCE.updateDevice(activity.siteInfo);
                    DeviceRepository.INSTANCE.saveDevices();

                    activity.updatePushView(activity.siteInfo.isLocal);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.RS_PUSH_OFF_FAIL), Toast.LENGTH_LONG).show();
                }

                activity.setLoading(false);
            }
        });
    }
}
