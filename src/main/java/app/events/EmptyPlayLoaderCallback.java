package app.events;

import app.tfa.TfaAuthenticator;

/**
 * Two-factor callback that ignores both results, so the verification outcome is dropped.
 */
public final class EmptyPlayLoaderCallback implements TfaAuthenticator.TfaResultCallback
{
    @Override
    public void onRegistrationDone (int result, boolean itemRegistered, boolean phoneVerified, String sessionId)
    {
    }

    @Override
    public void onVerificationDone (int result, boolean authenticated, boolean phoneVerified, String sessionId)
    {
    }
}
