/*
 * Checks paging of the event search results. The test rewrites the recorder stub data so that
 * Office has 150 events, makes the stub recorder answer from that temporary copy, and then
 * searches from playback. The first page shows 100 events with the bottom bar visible, and Next
 * adds the last 50. A further Next finds none: it shows a toast, hides the bar and leaves the same
 * list open.
 */
package com.zennenor.android.rasmobile.play;

import static com.zennenor.android.rasmobile.play.PlayActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.resource.ids.ViewIds;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import start.Phone;
import start.PhoneRunner;
import stub.redx.Recorders;

/** The event list's pages: the recorder answers 100 events at a time, here of 150. */
@RunWith(PhoneRunner.class)
public class EventSearchListActivityTest {
	@Test
	public void nextLoadsMoreUntilNoneAreLeft() throws Exception {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/recorders.json").toPath()), StandardCharsets.UTF_8));
		// Office: 148 system events on 2024-05-01, and its two of 2024-05-02
		JSONArray events = new JSONArray();
		// The first day's events are replaced by this array, which the loop below fills.
		data.getJSONArray("recorders").getJSONObject(0).getJSONObject("recordings").getJSONObject("2024-05-01").put("events", events);
		for (int i = 0; i < 148; i++) {
			// Times count up from 10:00:00 with minutes i / 60 and seconds i % 60, so the last
			// one, i = 147, is 10:02:27.
			events.put(new JSONObject().put("time", String.format("10:%02d:%02d", i / 60, i % 60)).put("type", 9999));
		}
		// The edited data goes to a temporary file, and Recorders.use points the stub recorder at
		// it; the shared stubs file itself is never written.
		File file = File.createTempFile("recorders", ".json");
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		Recorders.use(file.getPath());

		Files.copy(new File("stubs/sites/RAS5_SITE.json").toPath(), new File(Phone.app().getFilesDir(), "RAS5_SITE.json").toPath());
		Phone phone = new Phone().start(Phone.launcher());
		phone.tap("Playback");
		await(() -> phone.texts().contains("15:59:59"));
		phone.tap("screenEventSearchButton");
		phone.tap("eventSearchExecuteButton");
		EventSearchListActivity list = (EventSearchListActivity) phone.top();
		// 148 plus the other day's 2 gives 150 events; the first page holds 100 of them.
		assertEquals(100, list.eventAdapter.getItemCount());
		assertEquals(View.VISIBLE, list.findViewById(ViewIds.eventSearchListBottomLayout).getVisibility());

		phone.tap("eventSearchListNextButton");
		// The next page arrives asynchronously, so the count is awaited; 150 is 100 plus the
		// remaining 50.
		await(() -> list.eventAdapter.getItemCount() == 150);
		assertEquals(View.VISIBLE, list.findViewById(ViewIds.eventSearchListBottomLayout).getVisibility());

		phone.tap("eventSearchListNextButton");
		await(() -> "No events were found.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(150, list.eventAdapter.getItemCount());
		assertEquals(View.GONE, list.findViewById(ViewIds.eventSearchListBottomLayout).getVisibility());
		// The empty third page keeps the same activity on top rather than closing or replacing it.
		assertTrue(phone.top() == list);
	}
}
