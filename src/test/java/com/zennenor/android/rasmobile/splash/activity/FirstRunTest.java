/*
 * On a first launch, the site list opens with no sites, and the FEN and push address preferences
 * are written with their defaults. A second start leaves a value the user set in place.
 */
package com.zennenor.android.rasmobile.splash.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.rasmobile.main.list.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.ras.settings.SettingsPrefs;
import start.Phone;
import start.PhoneRunner;

/** A first run: no sites, and the FEN and push addresses written once. */
@RunWith(PhoneRunner.class)
public class FirstRunTest {
	@Test
	public void firstRunShowsNoSitesAndWritesTheDefaultsOnce() throws Exception {
		Phone phone = new Phone().start(Phone.launcher());
		assertTrue(phone.top() instanceof MainActivity);
		// Buttons appear in texts() wrapped in angle brackets; no Delete button is shown with no
		// sites.
		assertFalse(phone.texts().contains("<Delete>"));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Phone.app());
		// Both preferences exist after the first start, where before they were unset.
		assertEquals("127.0.0.1", prefs.getString(Phone.app().getString(R.string.RK_SETTING_STRING_FEN_ADDRESS_VALUE), null));
		assertEquals("127.0.0.1", prefs.getString(Phone.app().getString(R.string.RK_SETTING_STRING_PUSH_ADDRESS_VALUE), null));

		// a later start keeps the address the user set
		SettingsPrefs.setFenAddress("10.0.0.9");
		// A second launch does not overwrite the address, so the defaults are written only when
		// the value is missing.
		new Phone().start(Phone.launcher());
		assertEquals("10.0.0.9", SettingsPrefs.getFenAddress());
	}
}
