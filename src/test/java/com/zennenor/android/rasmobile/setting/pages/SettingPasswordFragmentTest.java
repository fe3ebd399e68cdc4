/*
 * Drives the app password page of the settings through its dialogs: turning the lock on, changing
 * the password, turning it off, and enabling fingerprint unlock. The password lives in the static
 * AppConfig settings, which the tests read and preset directly. passwordPage handles the start-up
 * passcode prompt when a lock is already on.
 */
package com.zennenor.android.rasmobile.setting.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.biometrics.BiometricManager;

import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.rasmobile.setting.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import app.ras.settings.AppConfig;
import app.ras.settings.ConnectionSettings;
import start.Phone;
import start.PhoneRunner;

/** The app password page of the settings. */
@RunWith(PhoneRunner.class)
public class SettingPasswordFragmentTest {
	private static Phone passwordPage() throws Exception {
		Phone phone = new Phone().start(Phone.launcher());
		// With the lock on, the app asks for the passcode before the site list, so it is typed
		// from the stored settings.
		if (AppConfig.INSTANCE.getSettings().passwordEnabled) {
			// a set password is asked for as the app starts
			phone.type("passcodeEditText", AppConfig.INSTANCE.getSettings().password).settle();
		}
		phone.tap("settingButton");
		Screens.scrollTo(phone, "Password");
		return phone.tap("Password");
	}

	@Test
	public void lockTurnedOnWithFourCharactersTwiceThenFingerprint() throws Exception {
		// Length is checked first: three characters are refused with the limit message formatted
		// with 4.
		Phone phone = passwordPage().tap("Password lock");
		phone.type("dialogInputText", "123").tap("OK");
		assertTrue(phone.texts().contains(String.format(phone.top().getString(R.string.RS_PASSWORD_LENGTH_LIMIT_DESCRIPTION), 4)));
		phone.type("dialogInputText", "1234").tap("OK");
		// The second entry must match the first. After a mismatch only the confirmation is asked
		// again, so retyping the first entry completes it.
		phone.type("dialogInputText", "4321").tap("OK");
		assertTrue(phone.texts().contains(phone.top().getString(R.string.RS_PASSWORD_DO_NOT_MATCH_DESCRIPTION)));
		phone.type("dialogInputText", "1234").tap("OK");
		assertTrue(AppConfig.INSTANCE.getSettings().passwordEnabled);
		assertEquals("1234", AppConfig.INSTANCE.getSettings().password);

		phone.tap("Unlock with fingerprint");
		// Fingerprint unlock is stored only once the biometric prompt succeeds.
		ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
		phone.settle();
		assertTrue(AppConfig.INSTANCE.getSettings().fingerprintEnabled);
	}

	@Test
	public void changeAndTurningOffNeedTheCurrentPassword() throws Exception {
		// Fresh settings with the lock preset, so passwordPage has to pass the start-up prompt.
		AppConfig.INSTANCE.setSettings(new ConnectionSettings());
		AppConfig.INSTANCE.getSettings().passwordEnabled = true;
		AppConfig.INSTANCE.getSettings().password = "1234";
		// a phone without a fingerprint sensor
		((ShadowBiometricManager) Shadow.extract(Phone.app().getSystemService(BiometricManager.class))).setCanAuthenticate(false);
		Phone phone = passwordPage();
		assertFalse(phone.texts().contains("Unlock with fingerprint"));

		phone.tap("Change password");
		// Changing starts with the current password; a wrong one is refused and asked again.
		phone.type("dialogInputText", "0000").tap("OK");
		assertTrue(phone.texts().contains(phone.top().getString(R.string.RS_PASSWORD_DO_NOT_MATCH_DESCRIPTION)));
		phone.type("dialogInputText", "1234").tap("OK");
		phone.type("dialogInputText", "5678").tap("OK");
		phone.type("dialogInputText", "5678").tap("OK");
		assertEquals("5678", AppConfig.INSTANCE.getSettings().password);

		phone.tap("Password lock");
		// The old password no longer turns the lock off; only the current one does.
		phone.type("dialogInputText", "1234").tap("OK");
		assertTrue(AppConfig.INSTANCE.getSettings().passwordEnabled);
		phone.type("dialogInputText", "5678").tap("OK");
		assertFalse(AppConfig.INSTANCE.getSettings().passwordEnabled);
	}
}
