/*
 * Turns BiometricPrompt's three outcome callbacks into one call on the owning
 * BiometricAuthenticator's ResultCallback. That call carries a success flag and a user-canceled
 * flag. A success gives (true, false), a rejected attempt gives (false, false), and an error gives
 * (false, canceled).
 */
package app.biometric;

import androidx.biometric.BiometricPrompt;

public final class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback
{
    public final BiometricAuthenticator biometricAuth;

    @Override
    public void onAuthenticationError (int errorCode, CharSequence errString)
    {
        super.onAuthenticationError(errorCode, errString);
        // Only the three cancel codes below set this flag, so lockout and hardware errors report a
        // plain failure.
        boolean canceledByUser = false;
        if (errorCode == BiometricPrompt.ERROR_CANCELED) canceledByUser = true;
        if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) canceledByUser = true;
        if (errorCode == BiometricPrompt.ERROR_USER_CANCELED) canceledByUser = true;
        this.biometricAuth.callback.onResult(false, canceledByUser);
    }

    @Override
    public void onAuthenticationFailed()
    {
        super.onAuthenticationFailed();
        // The prompt stays open after a rejected biometric, so several (false, false) results can
        // arrive before a final one.
        this.biometricAuth.callback.onResult(false, false);
    }

    @Override
    public void onAuthenticationSucceeded (BiometricPrompt.AuthenticationResult result)
    {
        super.onAuthenticationSucceeded(result);
        this.biometricAuth.callback.onResult(true, false);
    }

    public BiometricAuthCallback (BiometricAuthenticator biometricAuthenticator)
    {
        super();
        this.biometricAuth = biometricAuthenticator;
    }
}
