/*
 * Runnable that re-enables the given PlayActivity's controls by calling setControlsEnabled(true)
 * each time it runs.
 */
package app.events;

import com.zennenor.android.rasmobile.play.PlayActivity;

public final class PlayActivityRefreshRunnable implements Runnable
{
    public final PlayActivity activity;

    @Override
    public final void run()
    {
        this.activity.setControlsEnabled(true);
    }

    public PlayActivityRefreshRunnable (PlayActivity activity)
    {
        super();
        this.activity = activity;
    }
}
