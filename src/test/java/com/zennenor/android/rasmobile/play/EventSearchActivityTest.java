/*
 * Tests the event search screen reached from Office's playback: the cameras and event types it
 * offers, the result rows and their order, and opening playback from a row. It also covers the
 * toasts for a range that ends before it starts and for a search with no results. Both tests go
 * through openSearch, which clears the static event list, installs the site file and waits for
 * playback before opening the search screen.
 */
package com.zennenor.android.rasmobile.play;

import static com.zennenor.android.rasmobile.play.PlayActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennenor.android.redx.util.RpStructGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import start.Phone;
import start.PhoneRunner;

/**
 * Event search from playback of the stand-in's "Office", whose five events are of four known types
 * and one labelled type (100000000) that the type list can't name.
 */
@RunWith(PhoneRunner.class)
public class EventSearchActivityTest {
	/**
	 * The app under test, set by openSearch for the calling test and read by its await lambdas.
	 */
	private Phone phone;

	@Test
	public void anEventRowPlaysFromThatEventOnItsCamera() throws Exception {
		openSearch();
		assertTrue(phone.texts().containsAll(Arrays.asList("<1>", "<2>", "<3>", "<4>",
				"<License plate recognized>", "<Network alarm on>", "<Guard started>", "<System event>")));
		phone.tap("eventSearchExecuteButton");
		assertTrue(phone.top() instanceof EventSearchListActivity);
		// Rows come newest first, each as type, time, an optional detail and the site name;
		// subList(2, …) skips the first two texts on screen.
		assertEquals(Arrays.asList("Guard started", "2024-05-02 15:59:00", "Office",
				"License plate recognized", "2024-05-02 14:20:00", "\n AB 1234", "Office",
				"System event", "2024-05-01 11:05:00", "Office",
				"Network alarm on", "2024-05-01 09:15:00", "Door open", "Office"), phone.texts().subList(2, phone.texts().size()));

		phone.tap("License plate recognized");
		assertTrue(phone.top() instanceof PlayActivity);
		// The recorder answers on another thread, so the chosen event's time appears only through
		// await. Entrance then shows while Lobby, another of Office's cameras, does not, so
		// playback is limited to the event's camera.
		await(() -> phone.texts().contains("14:20:00"));
		assertTrue(phone.texts().contains("Entrance"));
		assertFalse(phone.texts().contains("Lobby"));
	}

	@Test
	public void aRangeEndingBeforeItStartsOrWithoutEventsIsTold() throws Exception {
		EventSearchActivity search = openSearch();
		phone.tap("eventSearchDurationHour");
		// From 16:00 to 15:00 the range ends before it starts, and the execute button must refuse
		// it with a toast.
		search.setFromTime(RpStructGenerator.time(16, 0, 0));
		search.setToTime(RpStructGenerator.time(15, 0, 0));
		phone.tap("eventSearchExecuteButton");
		assertEquals("The time range is not valid.", ShadowToast.getTextOfLatestToast());

		// With the duration option tapped again and only Guard started chosen, the search finds
		// nothing. The answer comes from the recorder off the main thread, so the toast is
		// awaited, and the search screen stays on top.
		phone.tap("eventSearchDurationHour");
		phone.tap("Guard started");
		phone.tap("eventSearchExecuteButton");
		await(() -> "No events were found.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(phone.top() instanceof EventSearchActivity);
	}

	/** Starts the app, opens Office's playback (at its last second, 2024-05-02 15:59:59) and its event search. */
	private EventSearchActivity openSearch() throws Exception {
		// The event list is static and would otherwise keep rows from an earlier test.
		EventSearchActivity.eventList.clear();
		Files.copy(new File("stubs/sites/RAS5_SITE.json").toPath(), new File(Phone.app().getFilesDir(), "RAS5_SITE.json").toPath());
		phone = new Phone().start(Phone.launcher());
		phone.tap("Playback");
		await(() -> phone.texts().contains("15:59:59"));
		phone.tap("screenEventSearchButton");
		return (EventSearchActivity) phone.top();
	}
}
