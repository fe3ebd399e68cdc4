/*
 * Runnable that, when built with enabled true, starts TfaAuthenticator verification for the
 * activity connector's primaryKey. It uses a new authenticator on each run and a callback that
 * ignores the outcome.
 */
package app.events;

import com.zennenor.android.rasmobile.play.PlayActivity;

import app.tfa.TfaAuthenticator;

public final class PlayLoadRunnable implements Runnable
{
    public final PlayActivity activity;
    public final boolean enabled;

    @Override
    public final void run()
    {
        // Verification is started only when the runnable was built with true.
        if (this.enabled)
        {
            (new TfaAuthenticator()).startVerification(new EmptyPlayLoaderCallback(), this.activity.connector.primaryKey);
        }
    }

    public PlayLoadRunnable (PlayActivity activity, boolean enabled)
    {
        super();
        this.activity = activity;
        this.enabled = enabled;
    }
}
