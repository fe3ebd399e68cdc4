/*
 * Robolectric tests of the push list reached from a push. Each test copies the stub site file into
 * the app's files first, then delivers pushes through the FCM service, so the pushes reach the
 * cache file and the notification tray before any screen opens. The list is then opened either
 * from the notification's saved intent or with a site key extra. Shared static state links the
 * steps: the device list, the session's selected site, the requests the native stub received, and
 * the push cache.
 */
package com.zennenor.android.rasmobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.rasmobile.live.LiveActivity;
import com.zennenor.android.rasmobile.play.PlayActivity;
import com.zennenor.android.rasmobile.push.fcm.IDISFirebaseMessagingService;

import com.google.protobuf.Any;
import com.zennenor.android.redx.rp.RpSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.cybebex.PushMessageCache;
import app.ras.device.DeviceRepository;
import app.session.ConnectionSession;
import app.site.ui.ChannelNames;
import app.site.ui.FileStorage;
import start.Phone;
import start.PhoneRunner;
import stub.redx.NativeLibrary;

/** The push list reached by tapping a push's notification: its entries, live or playback from one, delete all. */
@RunWith(PhoneRunner.class)
public class PushListActivityTest {
	/**
	 * Sends every push for site key 1, named Office. The key doubles as the message id and the
	 * push key.
	 */
	private static void deliver(String key, String eventInfo) {
		deliver(key, "{\"siteKey\": \"1\", \"siteName\": \"Office\"}", eventInfo);
	}

	private static void deliver(String key, String device, String eventInfo) {
		// setupService builds and creates a new service instance for each call. handleIntent then
		// hands it the intent as the system would, with the data fields carried as string extras.
		Robolectric.setupService(IDISFirebaseMessagingService.class).handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("google.message_id", key)
				.putExtra("pushKey", key)
				.putExtra("device", device)
				.putExtra("eventInfo", eventInfo));
	}

	/** Taps the item of the dialog's list that shows {@code text}. */
	private static void choose(Phone phone, String text) throws Exception {
		// Assumes the dialog on screen is an AlertDialog with a list; the cast fails otherwise.
		ListView items = ((AlertDialog) Phone.dialog()).getListView();
		// Clicks every item whose text matches, not just the first. getChildAt(i) stands for
		// position i only while the list is unscrolled.
		for (int i = 0; i < items.getCount(); i++) {
			if (text.equals(items.getItemAtPosition(i).toString())) {
				items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
			}
		}
		// Lets the click's dialogs and activity starts run before the caller checks them.
		phone.settle();
	}

	/** Lets the main looper run, in real time, until the site list's self-guard scan has passed its last site. */
	private static void siteScanEnds() throws InterruptedException {
		// Bounded at 200 rounds, each sleeping 50 ms of real time and advancing the looper 100 ms.
		// The scan has ended once the cursor is past the last index: with two sites it must reach
		// 3.
		for (int wait = 0; wait < 200 && DeviceRepository.cursor <= DeviceRepository.devices.size(); wait++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Reached with the cursor still in range only when all 200 rounds ran out.
		assertTrue("the self-guard scan did not end", DeviceRepository.cursor > DeviceRepository.devices.size());
	}

	private static String text(int id) {
		// Looks the label up from resources, so the dialog item is found by the text it actually
		// shows.
		return Phone.app().getString(id);
	}

	@Test
	public void aNotificationOpensItsPushInTheListForLiveOrPlaybackThenDeleteAll() throws Exception {
		// The site file goes in before any delivery, so the pushes have a saved site to match.
		Files.copy(new File("stubs/sites/RAS5_SITE.json").toPath(), new File(Phone.app().getFilesDir(), "RAS5_SITE.json").toPath());
		// Type 3 on channel 0, and the earlier push; the second push is type 1 on channel 1.
		deliver("k1", "{\"type\": \"3\", \"data\": \"Door\", \"dateTime\": \"2024-05-01 09:15:00\", \"associatedChannels\": \"0\"}");
		deliver("k2", "{\"type\": \"1\", \"data\": \"Gate\", \"dateTime\": \"2024-05-01 14:20:00\", \"associatedChannels\": \"1\"}");

		// the user taps the notification
		Notification notification = shadowOf((NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		// Starting the PendingIntent's saved intent is what tapping the notification does.
		Phone phone = new Phone().start(shadowOf(notification.contentIntent).getSavedIntent());
		assertTrue(phone.top() instanceof PushListActivity);
		// newest first, with event, time, site and data
		RecyclerView list = phone.top().findViewById(R.id.pushRecyclerView);
		// Compares on-screen positions rather than adapter order: adapter position 1 must be drawn
		// above position 0.
		assertTrue(list.findViewHolderForAdapterPosition(1).itemView.getTop() < list.findViewHolderForAdapterPosition(0).itemView.getTop());
		// The texts mix both pushes: the type 1 event name, the second push's time, the site name
		// and the first push's data.
		assertTrue(phone.texts().containsAll(java.util.List.of("License plate recognized", "2024-05-01 14:20:00", "Office", "Door")));

		// the user reads the list a moment: the site list's start-up self-guard scan behind it ends
		// (its watch connections share RjControlWatch's one listener with LiveActivity)
		siteScanEnds();

		// the push tapped asks live or playback
		choose(phone, text(R.string.RS_WATCH));
		assertTrue(phone.top() instanceof LiveActivity);
		// Office's camera of the event (its second) alone
		assertEquals("Office", ConnectionSession.sessionData.selectedName);
		// The tapped push names channel 1, so only the second camera, Lobby, is shown and Entrance
		// is not.
		assertTrue(phone.texts().contains("Lobby"));
		assertTrue(!phone.texts().contains("Entrance"));
		phone.back();

		assertTrue(phone.top() instanceof PushListActivity);
		// Picks the other, type 3 push by its event name, which opens the same live-or-playback
		// choice.
		phone.tap("Network alarm on");
		choose(phone, text(R.string.RS_SEARCH));
		assertTrue(phone.top() instanceof PlayActivity);
		// playback moved to the event's time
		RpSearch.RequestMoveToExMessage move = null;
		// Polls up to 100 rounds for the native stub to receive a move request. If several arrive,
		// the last one found wins.
		for (int wait = 0; wait < 100 && move == null; wait++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			for (Any request : NativeLibrary.received) {
				if (request.is(RpSearch.RequestMoveToExMessage.class)) {
					move = request.unpack(RpSearch.RequestMoveToExMessage.class);
				}
			}
		}
		// Playback moves to the tapped push's own time, not the newest push's.
		assertEquals("2024-05-01 09:15:00", ChannelNames.formatDateTime(move.getDateTime()));
		phone.back();

		// The list view is still the same instance, so its adapter shows the emptied state.
		deleteAll(phone);
		assertEquals(0, list.getAdapter().getItemCount());
		assertTrue(!phone.texts().contains("Office"));
		// The cache file is rewritten as an empty JSON array, not deleted.
		assertEquals("[]", FileStorage.readText("RAS5_PUSH_01.json"));
	}

	private static void deleteAll(Phone phone) throws Exception {
		phone.tap("commonEtcButton");
		// The popup the etc button just opened.
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// Calls the menu's click listener directly with the delete item, rather than tapping a
		// drawn row.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.pushListDelete));
		phone.settle();
	}

	@Test
	public void deleteInASitesListRemovesThatSitesPushesOnly() throws Exception {
		Files.copy(new File("stubs/sites/RAS5_SITE.json").toPath(), new File(Phone.app().getFilesDir(), "RAS5_SITE.json").toPath());
		deliver("k3", "{\"type\": \"3\", \"data\": \"Door\", \"dateTime\": \"2024-05-01 09:15:00\", \"associatedChannels\": \"0\"}");
		// A second site, key 2, so the delete below can be shown to leave it alone.
		deliver("k4", "{\"siteKey\": \"2\", \"siteName\": \"Shop\"}", "{\"type\": \"3\", \"data\": \"Till\", \"dateTime\": \"2024-05-01 10:00:00\", \"associatedChannels\": \"0\"}");
		// Office's pushes, as its site detail opens them
		Phone phone = new Phone().start(new Intent(Phone.app(), PushListActivity.class).putExtra("PUSH_LIST_SITE_KEY", 1));
		// The site key extra limits the list to site 1's pushes.
		assertTrue(phone.texts().contains("Door") && !phone.texts().contains("Till"));

		deleteAll(phone);
		assertTrue(!phone.texts().contains("Door"));
		String kept = FileStorage.readText("RAS5_PUSH_01.json");
		// The file keeps site 2's push and loses site 1's; on failure, the message shows the file.
		assertTrue(kept, kept.contains("Till") && !kept.contains("Door"));
		// The in-memory cache is static, so it is emptied here rather than carried into later
		// tests.
		PushMessageCache.allMessages.clear();
	}
}
