/*
 * Tests the INEX service screen for a service site whose push is on, opened either from its site
 * row or from an action-ack notification. Before each test, Recorders.use(null) is called and the
 * stub site file is rewritten with isLocal and the serial number GUID added to the INEX entry,
 * then saved to the app's files. openFromTheRow starts the app, taps Connect and waits for the
 * device list. The tests then open live view, acknowledge events, or check that live and playback
 * are refused once the user's authorities are removed from the recorder data.
 */
package com.zennenor.android.rasmobile.main.inex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.rasmobile.live.LiveActivity;
import com.zennenor.android.rasmobile.push.fcm.IDISFirebaseMessagingService;
import com.zennenor.android.redx.service.RjServiceAdmin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.session.ConnectionSession;
import start.Phone;
import start.PhoneRunner;
import stub.redx.Recorders;

/**
 * The service site INEX of stubs/recorders.json (devices Office and Shop, layout Doors, three
 * action-acks), its push turned on: the screen opened from its row or from an action-ack push.
 */
@RunWith(PhoneRunner.class)
public class INEXServiceActivityTest {
	/**
	 * The service key used both as the site's serial number and in the push below.
	 */
	private static final String GUID = "4f1c0000-0000-0000-0000-000000000001";

	@Before
	public void sites() throws Exception {
		Recorders.use(null);
		// The replacement matches only the text after the INEX product name, so only that entry
		// gains the push-on fields.
		String sites = Files.readString(new File("stubs/sites-service/RAS5_SITE.json").toPath())
				.replace("\"productName\": \"INEX\"", "\"productName\": \"INEX\", \"isLocal\": true, \"serialNumber\": \"" + GUID + "\"");
		Files.writeString(new File(Phone.app().getFilesDir(), "RAS5_SITE.json").toPath(), sites);
	}

	private static String text(int id) {
		return Phone.app().getString(id);
	}

	private static int rows(Phone phone) {
		// Counts the rows that the service screen's list adapter holds at this moment.
		return ((RecyclerView) phone.top().findViewById(R.id.inexServiceRecyclerView)).getAdapter().getItemCount();
	}

	private static Phone openFromTheRow() throws Exception {
		Phone phone = new Phone().start(Phone.launcher()).tap(text(R.string.RS_CONNECT));
		// The device list loads on another thread; the test waits for Shop to appear as the sign
		// that it has arrived.
		Phone.waitFor(() -> phone.texts().contains("Shop"));
		return phone;
	}

	@Test
	public void serviceScreenShowsDevicesOpensLiveAndAcksAnEvent() throws Exception {
		Phone phone = openFromTheRow();
		assertTrue(phone.top() instanceof INEXServiceActivity);
		assertTrue(phone.texts().containsAll(List.of("INEX", "Office", "Shop")));

		// live on the first device, Office
		phone.tap("inexDeviceLiveButton");
		assertTrue(phone.top() instanceof LiveActivity);
		assertEquals("Office", ConnectionSession.sessionData.selectedName);
		assertTrue(phone.texts().contains("Entrance"));
		phone.back();

		// three unread events; acknowledging one marks it read, here and on the server
		phone.tap(text(R.string.RS_EVENT));
		assertEquals(3, rows(phone));
		phone.tap("Door forced").type("actionAckInfoComment", "Checked").tap(text(R.string.RS_ACTION_ACK_SEND));
		// Sending the acknowledgement with a comment completes asynchronously, so the test waits
		// until the first action-ack in RjServiceAdmin reads as checked.
		Phone.waitFor(() -> RjServiceAdmin.getInstance().getActionAckList().get(0).getIsUserChecked());
		phone.tap("Door forced");
		// Reopening the acknowledged event shows an OK button.
		assertTrue(phone.texts().contains("<" + text(R.string.RS_OK) + ">"));
		phone.tap(text(R.string.RS_OK)).back();

		phone.tap(text(R.string.RS_CONNECT));
		Phone.waitFor(() -> phone.texts().contains("Shop"));
		phone.tap(text(R.string.RS_EVENT));
		// After reconnecting, the event list holds two rows, one fewer than before the
		// acknowledgement.
		assertEquals(2, rows(phone));
	}

	@Test
	public void anActionAckPushOpensTheServiceAtItsEvent() throws Exception {
		// Delivers an FCM receive intent that carries the GUID as service key and an action-ack
		// payload for event 2, which posts a notification.
		Robolectric.setupService(IDISFirebaseMessagingService.class).handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("google.message_id", "a2")
				.putExtra("service_key", GUID)
				.putExtra("inex_data", "{\"serviceKey\": \"" + GUID + "\", \"eventKey\": \"2\", \"eventString\": \"Till opened\"}"));

		// the user taps the notification
		Intent tap = shadowOf(shadowOf((NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0).contentIntent).getSavedIntent();
		Phone phone = new Phone().start(tap);
		Phone.waitFor(() -> Phone.dialog() != null);
		assertTrue(phone.top() instanceof INEXServiceActivity);
		assertTrue(phone.texts().containsAll(List.of("Till opened", "Shop", "<" + text(R.string.RS_ACTION_ACK_SEND) + ">")));
	}

	@Test
	public void liveAndPlaybackNeedTheUsersAuthority() throws Exception {
		File data = File.createTempFile("recorders", ".json");
		// Removes the live and search authorities from a copy of the recorder data, so the service
		// user holds neither.
		Files.writeString(data.toPath(), Files.readString(new File("stubs/recorders.json").toPath())
				.replace("\"SERVICE_USER_AUTHORITY_LIVE\",", "").replace("\"SERVICE_USER_AUTHORITY_SEARCH\",", ""));
		Recorders.use(data.getPath());
		Phone phone = openFromTheRow();
		// Counts the toasts shown so far, so the two refusals below can be checked as exactly two
		// new toasts.
		int toasts = ShadowToast.shownToastCount();

		phone.tap("inexDeviceLiveButton");
		// Live is refused on the service screen with the no-permission toast, and the layout's
		// play button is refused in the same way.
		assertTrue(phone.top() instanceof INEXServiceActivity);
		assertEquals(text(R.string.RS_NO_PERMISSION), ShadowToast.getTextOfLatestToast());
		phone.tap(text(R.string.RS_LAYOUT)).tap("inexLayoutPlayButton");
		assertTrue(phone.top() instanceof INEXServiceActivity);
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals(text(R.string.RS_NO_PERMISSION), ShadowToast.getTextOfLatestToast());
	}
}
