/*
 * Exercises the settings page reached from the site list's toolbar. It taps preferences by their
 * titles, then reads the stored values back through SettingsPrefs, the default shared preferences
 * or PushApi. One case changes several settings and checks that each is kept, including an empty
 * port that is refused and keeps its value. Another checks that the development page stays hidden
 * until a tap sequence ends, then uses its entries and leaves the page while a request is running.
 * The last checks that the licence screen loads a bundled HTML asset.
 */
package app.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.rasmobile.setting.Screens;
import com.zennenor.android.rasmobile.setting.pages.SettingLicenseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import app.push.api.PushApi;
import app.ras.settings.SettingsPrefs;
import start.Phone;
import start.PhoneRunner;

/** The settings page opened from the site list's toolbar. */
@RunWith(PhoneRunner.class)
public class SettingsFragmentTest {
	@Test
	public void settingsChangedOnThePageAreKept() throws Exception {
		Phone phone = new Phone().start(Phone.launcher()).tap("settingButton");

		// Enter manually opens a text dialog; the typed address is stored and also shown on the
		// page.
		phone.tap("FEN server address");
		Screens.tapRow(phone, "Enter manually");
		phone.type("dialogInputText", "10.1.2.3").tap("OK");
		assertEquals("10.1.2.3", SettingsPrefs.getFenAddress());
		assertTrue(phone.texts().contains("10.1.2.3"));

		phone.tap("FEN server port");
		// The field is emptied directly instead of typed into; the blank port is refused with a
		// toast and the stored port stays 9003.
		Screens.dialogField().setText("");
		phone.tap("OK");
		assertTrue(phone.toastTexts.contains(phone.top().getString(R.string.RS_SCAN_ERROR_PORT_INPUT)));
		assertEquals(9003, SettingsPrefs.getFenPort());

		// Sub stream first is stored as the string "1" under the dual-stream key, and 1 minute
		// becomes 60 seconds of auto disconnect.
		phone.tap("Low data mode").tap("Stream priority");
		Screens.tapRow(phone, "Sub stream first");
		phone.tap("Auto disconnect");
		Screens.tapRow(phone, "1 minute");
		assertTrue(PreferenceManager.getDefaultSharedPreferences(Phone.app()).getBoolean(Phone.app().getString(R.string.RK_SETTING_BOOL_LOW_DATA), false));
		assertEquals("1", SettingsPrefs.getStringSetting(R.string.RK_SETTING_BOOL_DUAL_STREAM, ""));
		assertEquals(60, SettingsPrefs.getAutoDisconnectSeconds());

		Screens.scrollTo(phone, "Push server address");
		phone.tap("Push server address");
		Screens.tapRow(phone, "Enter manually");
		phone.type("dialogInputText", "10.9.9.9").tap("OK");
		// The base URL is read right after OK: the address is wrapped with the http scheme, port
		// 9080 and the api/v1 path.
		assertEquals("http://10.9.9.9:9080/api/v1/", PushApi.baseUrl);
	}

	@Test
	public void developmentPageOpensOnlyAfterItsTapSequence() throws Exception {
		Phone phone = new Phone().start(Phone.launcher()).tap("settingButton");
		Screens.scrollTo(phone, "Copyright");
		phone.tap("Version");
		for (int i = 0; i < 3; i++) {
			phone.tap("Build");
		}
		for (int i = 0; i < 5; i++) {
			phone.tap("Copyright");
		}
		Screens.scrollTo(phone, "End user license agreement");
		assertFalse(phone.texts().contains("Development options"));

		Screens.scrollTo(phone, "Version");
		phone.tap("Version");
		Screens.scrollTo(phone, "Development options");
		phone.tap("Development options").tap("NAT type");
		assertTrue(phone.toastTexts.contains("Not updated yet. Try again."));

		phone.tap("ICM");
		// An empty ICM address is refused with a toast, and the page still shows 127.0.0.1.
		Screens.dialogField().setText("");
		phone.tap("OK");
		assertTrue(phone.toastTexts.contains("must have input "));
		assertTrue(phone.texts().contains("127.0.0.1"));

		// the page is left while the NAT type is read: the app goes on without a crash
		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.currentThread().getUncaughtExceptionHandler();
		Thread.currentThread().setUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
		// The click listener is called directly, then back leaves the page at once, so whatever
		// the click started goes on after the page is gone; any uncaught throwable on this thread
		// lands in the list. The old handler is restored before the assertion.
		PreferenceFragmentCompat page = (PreferenceFragmentCompat) ((FragmentActivity) phone.top())
				.getSupportFragmentManager().findFragmentById(R.id.settingFrameLayout);
		Preference natType = page.findPreference(Phone.app().getString(R.string.RK_SETTING_BOOL_DEVELOPMENT_NAT_TYPE));
		natType.getOnPreferenceClickListener().onPreferenceClick(natType);
		phone.back();
		Thread.currentThread().setUncaughtExceptionHandler(before);
		assertTrue(crashes.toString(), crashes.isEmpty());
	}

	@Test
	public void licencePageShowsItsAsset() throws Exception {
		Phone phone = new Phone().start(Phone.launcher()).tap("settingButton");
		Screens.scrollTo(phone, "Open source licenses");
		phone.tap("Open source licenses");

		assertTrue(phone.top() instanceof SettingLicenseActivity);
		WebView page = phone.top().findViewById(R.id.settingLicenseWebView);
		// shadowOf exposes Robolectric's record of the last URL the WebView loaded, here a file
		// from the app's assets.
		assertEquals("file:///android_asset/open_source_licenses.html", shadowOf(page).getLastLoadedUrl());
	}
}
