/*
 * Tests push switching in the site details when the push server is down, returns an error or no
 * longer holds the site. Setup matches the details test: a PushServer on a free port, its port in
 * the preferences, PushApi rebuilt and the site file copied in. The first test stops the server
 * and restarts it on its own port between steps, so the API built in setup keeps reaching it
 * without a rebuild. The second test points the app at a plain HttpServer that fails every
 * request.
 */
package com.zennenor.android.rasmobile.main.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import com.zennenor.android.inexmobileplus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import app.push.api.PushApi;
import app.ras.device.DeviceRepository;
import start.Phone;
import start.PhoneRunner;
import stub.push.PushServer;

/** Push on/off in the site details when the push server can't be reached or has lost the site. */
@RunWith(PhoneRunner.class)
public class SiteDetailPushFailureTest {
	private PushServer server;

	@Before
	public void pushServerAndSites() throws Exception {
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

	@Test
	public void pushSwitchFailsOnlyWhenTheServerIsUnreachable() throws Exception {
		// unreachable: push stays off
		server.stop();
		Phone phone = new Phone().start(Phone.launcher()).tap("siteDetailButton");
		phone.tap("detailPushOnButton");
		Phone.waitFor(() -> text(R.string.RS_PUSH_ON_FAIL).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text(R.string.RS_PUSH_ON_FAIL), ShadowToast.getTextOfLatestToast());
		assertTrue(phone.texts().contains(text(R.string.RS_DISABLED)));

		// A server restarted on the same port accepts the registration.
		server = PushServer.start(server.port());
		phone.tap("detailPushOnButton");
		Phone.waitFor(() -> phone.texts().contains(text(R.string.RS_ENABLED)));

		// unreachable: push stays on
		server.stop();
		// With the server down again, push off fails and push stays on.
		phone.tap("detailPushOffButton");
		Phone.waitFor(() -> text(R.string.RS_PUSH_OFF_FAIL).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text(R.string.RS_PUSH_OFF_FAIL), ShadowToast.getTextOfLatestToast());
		assertTrue(phone.texts().contains(text(R.string.RS_ENABLED)));

		// the server lost the registration: its answer still turns push off
		server = PushServer.start(server.port());
		phone.tap("detailPushOffButton");
		Phone.waitFor(() -> phone.texts().contains(text(R.string.RS_DISABLED)));
		assertEquals("[DELETE /api/v1/pushDevice/ -1]", "" + server.calls());
		assertFalse(DeviceRepository.INSTANCE.findByPrimaryKey(1).isLocal);
	}

	@Test
	public void anHttpErrorFromThePushServerKeepsPushOff() throws Exception {
		// Binds a loopback server on a free port that answers every path with status 500 and no
		// body (length -1).
		HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		failing.createContext("/", exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		try {
			// Points the app at the failing port and rebuilds PushApi, so the change takes effect
			// before the screen opens.
			PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit()
					.putString(text(R.string.RK_SETTING_STRING_PUSH_PORT), String.valueOf(failing.getAddress().getPort())).commit();
			PushApi.ApiRebuilder.rebuild();
			Phone phone = new Phone().start(Phone.launcher()).tap("siteDetailButton");
			phone.tap("detailPushOnButton");
			Phone.waitFor(() -> text(R.string.RS_PUSH_ON_FAIL).equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(text(R.string.RS_PUSH_ON_FAIL), ShadowToast.getTextOfLatestToast());
			assertTrue(phone.texts().contains(text(R.string.RS_DISABLED)));
		} finally {
			// Stops the failing server with no delay. It sits in finally, so the server stops even
			// when an assertion fails.
			failing.stop(0);
		}
	}
}
