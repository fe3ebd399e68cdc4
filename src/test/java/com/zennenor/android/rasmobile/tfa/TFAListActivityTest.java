/*
 * Writes a site file whose 2FA flags are swapped, unlocks the 2FA function and opens the 2FA list
 * from the main screen. The device-name dialog's value must show on screen, in AppConfig's
 * settings and in RAS5_SETTINGS.json. Registering then drops Shop, the site that refuses, with a
 * not-supported toast. Refreshing the device list shows its progress and then leaves only Office.
 */
package com.zennenor.android.rasmobile.tfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;

import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.rasmobile.setting.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.ras.device.DeviceRepository;
import app.ras.settings.AppConfig;
import app.site.ui.FileStorage;
import start.Phone;
import start.PhoneRunner;

/** The 2FA list's phone name and refresh; a site wrongly taken for 2FA drops out when it refuses. */
@RunWith(PhoneRunner.class)
public class TFAListActivityTest {
	@Test
	public void phoneNameAndRefresh() throws Exception {
		// the stored flags are the wrong way round: Office does 2FA, Shop doesn't
		String sites = new String(Files.readAllBytes(Paths.get("stubs/sites/RAS5_SITE.json")))
				.replace("\"supportTwoFactorAuth\": true,", "").replace("\"name\": \"Shop\",", "\"name\": \"Shop\", \"supportTwoFactorAuth\": true,");
		// Files.write with no options creates or truncates, so this replaces any earlier site
		// file.
		Files.write(new File(Phone.app().getFilesDir(), "RAS5_SITE.json").toPath(), sites.getBytes());
		// commit() writes before it returns, so the unlock flag is stored before the launch below.
		PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit()
				.putBoolean(Phone.app().getString(R.string.RK_SETTING_BOOL_UNLOCK_TFA_FUNCTION), true).commit();
		// "tfaButton" is matched as an id name first, then as text.
		Phone phone = new Phone().start(Phone.launcher()).tap("tfaButton");

		phone.tap("tfaDeviceNameLayout");
		// The dialog's field is set directly; the "OK" tap afterwards goes by its text.
		Screens.dialogField().setText("Pixel of Ann");
		phone.tap("OK");
		assertTrue(phone.texts().contains("Device name : Pixel of Ann"));
		// The name is checked in memory and in the saved settings file, so both writes happen.
		assertEquals("Pixel of Ann", AppConfig.INSTANCE.getSettings().deviceModel);
		assertTrue(FileStorage.readText("RAS5_SETTINGS.json").contains("Pixel of Ann"));

		phone.tap("Register").tap("OK");
		// Shop's refusal arrives asynchronously, so the test polls until Shop leaves the list
		// before it reads the toasts.
		Screens.waitFor(phone, () -> !phone.texts().contains("Shop"));
		// toastTexts is filled by Phone.show during settling, in the order the toasts appeared.
		assertTrue(phone.toastTexts.contains(Phone.app().getString(R.string.RS_TFA_FAIL_NOT_SUPPORT)));

		// performClick skips Phone's settle, so the next line sees the refresh while it is still
		// running.
		phone.top().findViewById(R.id.tfaDeviceListUpdateLayout).performClick();
		// Progress reads as the first of the repository's device count.
		assertTrue(phone.texts().contains("1/" + DeviceRepository.INSTANCE.deviceCount()));
		// Settling here lets the refresh finish before the final list is read.
		phone.settle();
		assertTrue(phone.texts().contains("Office"));
		assertFalse(phone.texts().contains("Shop"));
	}
}
