/*
 * Implements TfaResultCallback with empty bodies, so registration and verification outcomes,
 * failures included, are discarded.
 */
package app.events;

import app.tfa.TfaAuthenticator;

public final class EmptyPlayLoaderCallback implements TfaAuthenticator.TfaResultCallback
{
    @Override
    public void onRegistrationDone (int deviceIndex, boolean success, boolean dirty, String resultMessage)
    {
    }

    @Override
    public void onVerificationDone (int deviceIndex, boolean success, boolean dirty, String resultMessage)
    {
    }
}
