/*
 * Checks that AppConfig's settings come back through a freshly loaded class with the device id and
 * model filled in, and how SettingsPrefs indexes the FEN address and falls back on a bad port.
 */
package app.ras.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import app.settings.AppSettings;

import com.zennenor.android.inexmobileplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import start.Phone;
import start.PhoneRunner;
import start.Reload;

@RunWith(PhoneRunner.class)
public class AppConfigTest {
	@Test
	public void settingsSurviveASaveAndALoad() throws Exception {
		AppConfig.INSTANCE.getSettings().passwordEnabled = true;
		AppConfig.INSTANCE.getSettings().password = "1234";
		AppConfig.INSTANCE.save();

		// The newly loaded AppConfig is reached by reflection, so its settings are the ones save
		// stored, not the live instance's.
		Class<?> again = Reload.fresh(AppConfig.class);
		ConnectionSettings read = (ConnectionSettings) again.getMethod("getSettings").invoke(again.getField("INSTANCE").get(null));
		assertTrue(read.passwordEnabled);
		assertEquals("1234", read.password);
		// deviceId matches the platform's ANDROID_ID and deviceModel the live instance's model.
		assertEquals(Settings.Secure.getString(Phone.app().getContentResolver(), Settings.Secure.ANDROID_ID), read.deviceId);
		assertEquals(AppConfig.INSTANCE.getDeviceModel(), read.deviceModel);
	}

	@Test
	public void fenAddressesAreListedByWhichDefaultTheyMatchAndABadPortFallsBack() {
		SettingsPrefs.setFenAddress(AppSettings.getGlobalFenAddress());
		// The global default address is stored as list index "0"; an address like fen.example gets
		// index "2" and reads back as it was set.
		assertEquals("0", SettingsPrefs.getStringSetting(R.string.RK_SETTING_STRING_FEN_ADDRESS_LIST_INDEX, ""));
		SettingsPrefs.setFenAddress("fen.example");
		assertEquals("2", SettingsPrefs.getStringSetting(R.string.RK_SETTING_STRING_FEN_ADDRESS_LIST_INDEX, ""));
		assertEquals("fen.example", SettingsPrefs.getFenAddress());

		// A blank port string makes getFenPort return the app_default_fen_port resource value.
		SettingsPrefs.setStringSetting(R.string.RK_SETTING_STRING_FEN_PORT, " ");
		assertEquals(AppSettings.getIntResource(R.string.app_default_fen_port), SettingsPrefs.getFenPort());
	}
}
