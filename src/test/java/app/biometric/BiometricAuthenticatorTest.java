/*
 * Drives the app from launch with a password and the fingerprint turned on in the saved settings,
 * then makes the shadowed biometric prompt fail once and succeed once and checks which activity is
 * on top after each.
 */
package app.biometric;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.rasmobile.main.list.MainActivity;
import com.zennenor.android.rasmobile.password.PasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowBiometricPrompt;

import app.ras.settings.AppConfig;
import start.Phone;
import start.PhoneRunner;

/** The lock screen with the fingerprint on: the sensor opens it, a finger it doesn't know does not. */
@RunWith(PhoneRunner.class)
public class BiometricAuthenticatorTest {
	@Test
	public void fingerprintOpensTheLockScreen() throws Exception {
		AppConfig.INSTANCE.getSettings().passwordEnabled = true;
		AppConfig.INSTANCE.getSettings().fingerprintEnabled = true;
		AppConfig.INSTANCE.getSettings().password = "1234";
		// Saved before the phone starts, so the launch already sees the lock turned on.
		AppConfig.INSTANCE.save();
		shadowOf(Phone.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
		Phone phone = new Phone().start(Phone.launcher());

		// A failed read leaves the password screen on top and shows the failure toast; settle lets
		// the prompt's callback run before the checks.
		ShadowBiometricPrompt.failCurrentSessionOnce();
		phone.settle();
		assertTrue(phone.top() instanceof PasswordActivity);
		assertTrue(phone.toastTexts.contains(Phone.app().getString(R.string.RS_BIOMETRIC_AUTHENTICATION_FAIL)));

		// A success in the same session then moves past the lock to MainActivity.
		ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
		phone.settle();
		assertTrue(phone.top() instanceof MainActivity);
	}
}
