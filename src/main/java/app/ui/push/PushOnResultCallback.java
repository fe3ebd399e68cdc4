/*
 * Handles the push server's reply to a push-on request on the activity's UI thread. The change is
 * applied only when the call succeeded and the result code is zero or more. That is stricter than
 * the push-off reply, which also accepts failed calls whose code is not -1. Loading ends in every
 * case.
 */
package app.ui.push;

import android.widget.Toast;

import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.rasmobile.main.detail.SiteDetailActivity;

import app.push.api.PushApi;
import app.ras.device.DeviceRepository;

public final class PushOnResultCallback implements PushApi.PushCallback {

    public final SiteDetailActivity activity;

    public PushOnResultCallback(final SiteDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(final boolean success, final int resultCode, final String message, final String email) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {

                // There are three outcomes. Success with a non-negative code flips isLocal, saves
                // the device list and redraws the view. Success with a negative code shows a short
                // toast with the server message after a space. No success shows a long toast
                // without the message.
                if (success) {
                    if (resultCode >= 0) {
                        activity.siteInfo.isLocal = !(activity.siteInfo.isLocal);
                        DeviceRepository.INSTANCE.updateDevice(activity.siteInfo);
                        DeviceRepository.INSTANCE.saveDevices();

                        activity.updatePushView(activity.siteInfo.isLocal);
                    } else {
                        // For example, success true with resultCode -2 and message "busy" shows
                        // the RS_PUSH_ON_FAIL text followed by " busy".
                        Toast.makeText(activity, activity.getString(R.string.RS_PUSH_ON_FAIL) + ' ' + message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.RS_PUSH_ON_FAIL), Toast.LENGTH_LONG).show();
                }

                activity.setLoading(false);
            }
        });
    }
}
