/*
 * Tests that drive the FCM service with the RECEIVE intents the system delivers, each through a
 * fresh service instance. They then check the results from outside: the push cache file parsed
 * back with Gson, the notifications held by the shadow NotificationManager, and the site list's
 * push button. The site file is copied and the app started before any delivery.
 */
package com.zennenor.android.rasmobile.push.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.google.gson.GsonBuilder;
import com.zennenor.android.inexmobileplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import app.cybebex.PushMessageEntry;
import app.cybebex.PushMessageEntryListType;

import start.Phone;
import start.PhoneRunner;

/** A data message for a saved site, delivered to the FCM service as the system hands it on. */
@RunWith(PhoneRunner.class)
public class IDISFirebaseMessagingServiceTest {
	/** The intent the system delivers for a data message: the message's data as string extras. */
	static Intent push(String key, String siteKey, String siteName, String eventInfo) {
		// Site key and name are concatenated into the device JSON unescaped, so they must not
		// contain a double quote.
		return new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("google.message_id", key)
				.putExtra("from", "push-server")
				.putExtra("pushKey", key)
				.putExtra("device", "{\"siteKey\": \"" + siteKey + "\", \"siteName\": \"" + siteName + "\"}")
				.putExtra("eventInfo", eventInfo);
	}

	/**
	 * A new service per delivery, so nothing carries over between pushes except what the service
	 * stores.
	 */
	static void deliver(Intent intent) {
		Robolectric.setupService(IDISFirebaseMessagingService.class).handleIntent(intent);
	}

	static Phone startWithSites() throws Exception {
		Files.copy(new File("stubs/sites/RAS5_SITE.json").toPath(), new File(Phone.app().getFilesDir(), "RAS5_SITE.json").toPath());
		return new Phone().start(Phone.launcher());
	}

	/**
	 * Every notification posted so far, including replaced ones that are no longer shown.
	 */
	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** RAS5_PUSH_01.json read back as the app reads it at its next start. */
	private static List<PushMessageEntry> cacheFile() throws Exception {
		// A missing file reads as an empty list, so "never written" and "nothing cached" look the
		// same to the assertions.
		File file = new File(Phone.app().getFilesDir(), "RAS5_PUSH_01.json");
		return file.exists() ? new GsonBuilder().setLenient().serializeNulls().create()
				.fromJson(Files.readString(file.toPath()), new PushMessageEntryListType().getType()) : List.of();
	}

	@Test
	public void pushesForASavedSiteNotifyCacheAndBadgeTheSiteList() throws Exception {
		Phone phone = startWithSites();
		deliver(push("k1", "1", "Office", "{\"type\": \"3\", \"data\": \"Door\", \"dateTime\": \"2024-05-01 09:15:00\", \"associatedChannels\": \"0\"}"));
		deliver(push("k2", "1", "Office", "{\"type\": \"1\", \"data\": \"Gate\", \"dateTime\": \"2024-05-01 14:20:00\", \"associatedChannels\": \"1\"}"));
		// the site was renamed since: its push is dropped
		deliver(push("k3", "1", "Front office", "{\"type\": \"3\", \"dateTime\": \"2024-05-01 15:00:00\"}"));
		phone.settle();

		// Entries keep arrival order; the dropped push is absent.
		assertEquals(List.of("k1", "k2"), cacheFile().stream().map(entry -> entry.id).collect(Collectors.toList()));
		assertEquals("Office", cacheFile().get(1).device.getSiteName());
		assertEquals("2024-05-01 14:20:00", cacheFile().get(1).event.getDateTime());
		// one notification per site, the latest
		assertEquals(1, notifications().size());
		// The title is the site name followed by the event name; the text is the push's data
		// followed by its time.
		assertEquals("Office License plate recognized", shadowOf(notifications().get(0)).getContentTitle().toString());
		assertEquals("Gate 2024-05-01 14:20:00", shadowOf(notifications().get(0)).getContentText().toString());
		View pushButton = phone.top().findViewById(R.id.pushButton);
		// The red circle background marks pending pushes on the site list.
		assertEquals(R.drawable.style_push_circle_background_red, shadowOf(pushButton.getBackground()).getCreatedFromResId());
	}

	@Test
	public void withPushOffInTheSettingsNothingIsKeptOrShown() throws Exception {
		// commit writes synchronously, so the setting is in place before the app starts and the
		// push arrives.
		PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit()
				.putBoolean(Phone.app().getString(R.string.RK_SETTING_BOOL_PUSH), false).commit();
		startWithSites();
		deliver(push("k9", "1", "Office", "{\"type\": \"3\", \"dateTime\": \"2024-05-01 09:15:00\"}"));

		assertEquals(0, cacheFile().size());
		assertTrue(notifications().isEmpty());
	}
}
