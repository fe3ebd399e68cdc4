/*
 * Runs the site details screen against a PushServer that is started before each test on a free
 * port. The app's push port preference is set to that port, and PushApi is rebuilt to use it. The
 * site file from stubs/sites-service is copied into the app's files directory before the app
 * starts. One test walks through rename, push on and off and two-factor for site 1, checking the
 * server's record, the toasts and the saved file. The other opens site 4 as its row would and
 * expects no call to reach the push server.
 */
package com.zennenor.android.rasmobile.main.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.zennenor.android.inexmobileplus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;

import app.push.api.PushApi;
import app.ras.device.DeviceRepository;
import app.ras.settings.AppConfig;
import app.session.ConnectionSession;
import start.Phone;
import start.PhoneRunner;
import stub.push.PushServer;

/**
 * Site details opened from a site row: rename, push on/off through the push server (a service
 * site's through its admin service) and the two-factor refresh. Each test works on its own site.
 */
@RunWith(PhoneRunner.class)
public class SiteDetailActivityTest {
	private PushServer server;

	@Before
	public void pushServerAndSites() throws Exception {
		// Port 0 lets the server take a free port. The preference must hold that port before
		// rebuild(), so that the rebuilt API reads it.
		server = PushServer.start(0);
		PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit()
				.putString(Phone.app().getString(R.string.RK_SETTING_STRING_PUSH_PORT), String.valueOf(server.port())).commit();
		PushApi.ApiRebuilder.rebuild();
		Files.copy(new File("stubs/sites-service/RAS5_SITE.json").toPath(), new File(Phone.app().getFilesDir(), "RAS5_SITE.json").toPath());
	}

	@After
	public void stop() {
		server.stop();
	}

	private static String text(int id) {
		return Phone.app().getString(id);
	}

	private static String savedSites() throws Exception {
		return Files.readString(new File(Phone.app().getFilesDir(), "RAS5_SITE.json").toPath());
	}

	@Test
	public void detailRenamesSwitchesPushAndRefreshesTwoFactor() throws Exception {
		// Tapping the first row's detail button opens the details of Office, site 1.
		Phone phone = new Phone().start(Phone.launcher()).tap("siteDetailButton");
		assertTrue(phone.top() instanceof SiteDetailActivity);
		assertTrue(phone.texts().contains("Office"));

		phone.tap("detailPushOnButton");
		Phone.waitFor(() -> phone.texts().contains(text(R.string.RS_ENABLED)));
		// Push on registers site 1 under this phone's device id, with its current name.
		assertEquals("Office", server.sites(AppConfig.INSTANCE.getDeviceId()).get("1").get("siteName").getAsString());

		// a name in use is refused and asked again; another goes to the list and the server
		phone.tap("detailETCButton").type("dialogInputText", "Shop").tap(text(R.string.RS_SAVE));
		// The duplicate name brings up the error toast and leaves the input dialog open for
		// another try.
		assertEquals(text(R.string.RS_SAVE_ERROR_DUPLICATESITENAME), phone.toastTexts.get(phone.toastTexts.size() - 1));
		assertTrue(Phone.dialog() != null);
		phone.type("dialogInputText", "Front office").tap(text(R.string.RS_SAVE));
		// The server gets the new name on another thread, so the test waits for it before checking
		// the list and the saved file.
		Phone.waitFor(() -> server.sites(AppConfig.INSTANCE.getDeviceId()).get("1").get("siteName").getAsString().equals("Front office"));
		assertEquals("Front office", server.sites(AppConfig.INSTANCE.getDeviceId()).get("1").get("siteName").getAsString());
		assertTrue(phone.texts().contains("Front office"));
		assertTrue(savedSites().contains("\"Front office\""));

		phone.tap("detailPushOffButton");
		Phone.waitFor(() -> phone.texts().contains(text(R.string.RS_DISABLED)));
		// After push off, the server holds no site for this device id.
		assertTrue(server.sites(AppConfig.INSTANCE.getDeviceId()).isEmpty());

		// two-factor: register this phone, then refresh its state
		phone.tap("detailTFARegisterButton").tap(text(R.string.RS_OK));
		Phone.waitFor(() -> phone.texts().contains(text(R.string.RS_TFA_REGISTERED)));
		phone.tap("detailTFAVerifyButton");
		// Waits until the cancel label has left the screen texts, then expects the registered
		// state to remain and site 1 to be marked dirty.
		Phone.waitFor(() -> !phone.texts().contains("<" + text(R.string.RS_CANCEL) + ">"));
		assertTrue(phone.texts().contains(text(R.string.RS_TFA_REGISTERED)));
		assertTrue(DeviceRepository.INSTANCE.findByPrimaryKey(1).isDirty);
	}

	@Test
	public void serviceSitePushSwitchesThroughItsAdminService() throws Exception {
		// as the site list's row opens it
		ConnectionSession.selectRegisteredDevice(4);
		Phone phone = new Phone().start(new Intent(Phone.app(), SiteDetailActivity.class));
		phone.tap("detailPushOnButton");
		Phone.waitFor(() -> phone.texts().contains(text(R.string.RS_ENABLED)));
		// Turning push on for the service site gives it the serial number the test expects.
		// Turning it off clears isLocal, and the push server records no call from either switch.
		assertEquals("4f1c0000-0000-0000-0000-000000000001", DeviceRepository.INSTANCE.findByPrimaryKey(4).serialNumber);

		phone.tap("detailPushOffButton");
		Phone.waitFor(() -> phone.texts().contains(text(R.string.RS_DISABLED)));
		assertFalse(DeviceRepository.INSTANCE.findByPrimaryKey(4).isLocal);
		assertTrue(server.calls().isEmpty());
	}
}
