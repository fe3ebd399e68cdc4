/*
 * Starts a stub push server on a free port, stores that port in the preferences and rebuilds the
 * push API. It then rewrites the site file so only the site with push on is marked local. The test
 * brings the app to the foreground three times and counts the updateAll PUTs the server receives.
 * Only the first foreground, and the one after five minutes have passed, may send. The server is
 * stopped after each test.
 */
package com.zennenor.android.rasmobile.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.zennenor.android.inexmobileplus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import app.push.api.PushApi;
import app.ras.settings.AppConfig;
import start.Phone;
import start.PhoneRunner;
import stub.push.PushServer;

/** On each foreground, at most every five minutes, the sites whose push is on go to the push server. */
@RunWith(PhoneRunner.class)
public class AppPushRegistrationTest {
	private PushServer server;

	@Before
	public void pushServer() throws Exception {
		// Port 0 lets the system pick a free port, which server.port() reports.
		server = PushServer.start(0);
		PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit()
				.putString(Phone.app().getString(R.string.RK_SETTING_STRING_PUSH_PORT), String.valueOf(server.port())).commit();
		// Comes after the commit, so the port is already stored when the API is rebuilt.
		PushApi.ApiRebuilder.rebuild();
		// Office with push on, Shop without
		String sites = Files.readString(new File("stubs/sites/RAS5_SITE.json").toPath()).replace("\"supportPush\": true", "\"supportPush\": true, \"isLocal\": true");
		Files.writeString(new File(Phone.app().getFilesDir(), "RAS5_SITE.json").toPath(), sites);
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Keeps only updateAll PUTs, in the order the server recorded its calls.
	 */
	private List<String> updates() {
		return server.calls().stream().filter(call -> call.startsWith("PUT /api/v1/updateAll/")).collect(Collectors.toList());
	}

	@Test
	public void eachForegroundAtMostEveryFiveMinutesRegistersTheSitesWithPushOn() throws Exception {
		Phone phone = new Phone().start(Phone.launcher());
		// Registration runs off the main thread; Phone.waitFor polls for up to five seconds of
		// real time.
		Phone.waitFor(() -> updates().size() == 1);
		assertEquals(List.of("PUT /api/v1/updateAll/ 0"), updates());
		// The server's record for this device holds a single entry, keyed "1", for Office; Shop,
		// with push off, is left out.
		assertEquals("Office", server.sites(AppConfig.INSTANCE.getDeviceId()).get("1").get("siteName").getAsString());
		assertEquals(1, server.sites(AppConfig.INSTANCE.getDeviceId()).size());

		// to the background and back within five minutes: not again
		phone.back();
		// One second on the main looper lets the backgrounding run before the next start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		phone.start(Phone.launcher());
		// Half a second of real time gives a stray request time to arrive, so a count still at 1
		// means none was sent.
		Thread.sleep(500);
		assertEquals(1, updates().size());

		// five minutes later (the app reads the wall clock)
		phone.back();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((App) Phone.app()).lastForegroundTime -= 300_000;
		// With lastForegroundTime moved back 300_000 ms, and real time already spent, more than
		// five minutes count as gone.
		phone.start(Phone.launcher());
		Phone.waitFor(() -> updates().size() == 2);

		assertEquals(2, updates().size());
	}
}
