/*
 * Ends the loading state of a SiteDetailActivity, refreshes it through
 * SiteDetailActivity.refreshTfa and, unless silent is set, shows message in a short toast. It
 * updates views and shows a toast, so it must run on the main thread.
 */
package app.ui.push;

import android.widget.Toast;

import com.zennenor.android.rasmobile.main.detail.SiteDetailActivity;

public final class ActivityRefreshRunnable implements Runnable {
    public final SiteDetailActivity activity;
    public final boolean silent;
    public final String message;

    public ActivityRefreshRunnable(final SiteDetailActivity activity, final boolean silent, final String message) {
        this.activity = activity;
        this.silent = silent;
        this.message = message;
    }

    @Override
    public final void run() {
        activity.setLoading(false);

        SiteDetailActivity.refreshTfa(activity);

        if (!silent) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
