/*
 * Wraps androidx BiometricPrompt for a FragmentActivity. canAuthenticate reports whether biometric
 * authentication is available. authenticate shows a prompt whose outcome reaches the supplied
 * ResultCallback through BiometricAuthCallback. Results run on the main thread because the
 * prompt's executor posts to the main looper.
 */
package app.biometric;

import android.os.Handler;
import android.os.Looper;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.rasmobile.util.App;

import java.util.concurrent.Executor;

public final class BiometricAuthenticator
{
    public final ResultCallback callback;
    public final FragmentActivity activity;

    public interface ResultCallback
    {
        void onResult(boolean success, boolean userCanceled);
    }

    public BiometricAuthenticator (FragmentActivity activity, ResultCallback callback)
    {
        this.activity = activity;
        this.callback = callback;
    }

    public final boolean canAuthenticate ()
    {
        BiometricManager biometricManager = BiometricManager.from(activity);
        return biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
    }

    public final void authenticate ()
    {
        BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder();
        // With device credentials disallowed, the builder requires negative button text; pressing
        // that button ends with ERROR_NEGATIVE_BUTTON, which counts as user-canceled.
        builder.setTitle(App.instance.getString(R.string.RS_BIOMETRIC_UNLOCK)).setDeviceCredentialAllowed(false).setConfirmationRequired(false).setNegativeButtonText(App.instance.getString(R.string.RS_CANCEL));
        BiometricPrompt.PromptInfo promptInfo = builder.build();
        // A new prompt and callback are built on each call.
        BiometricPrompt biometricPrompt = new BiometricPrompt(this.activity, new MainThreadExecutor(), new BiometricAuthCallback(this));
        biometricPrompt.authenticate(promptInfo);
    }

    public final class MainThreadExecutor implements Executor
    {
        public final Handler handler;

        public MainThreadExecutor ()
        {
            this.handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void execute (Runnable command)
        {
            // Posting rather than running inline defers each result to a later main-loop pass,
            // even when called from the main thread.
            this.handler.post(command);
        }
    }
}
