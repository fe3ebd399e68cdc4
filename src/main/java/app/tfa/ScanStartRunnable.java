/*
 * Starts a device scan from the TFA list screen. It zeroes the repository's shared cursor and the
 * activity's scan count and cancel flag, then shows progress, registers the activity as scan
 * listener and hands off to continueScan.
 */
package app.tfa;

import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.rasmobile.tfa.TFAListActivity;
import com.zennenor.android.redx.device.RjScan;

import app.ras.device.DeviceRepository;

/**
 * 스캔 시작
 */
public final class ScanStartRunnable implements Runnable {
    public final TFAListActivity activity;

    public ScanStartRunnable(TFAListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        DeviceRepository.cursor = 0;
        activity.scanCount = 0;
        activity.cancelled = false;

        // With no stored devices, only the reset above happens.
        if (DeviceRepository.INSTANCE.deviceCount() > 0) {
            activity.showProgress("", true, activity.getString(R.string.RS_CANCEL), false);
            RjScan.getInstance().setListener(activity);
            TFAListActivity.continueScan(activity);
        }
    }
}
