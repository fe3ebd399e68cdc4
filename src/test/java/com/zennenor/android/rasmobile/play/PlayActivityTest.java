/*
 * Tests the playback screen against Office and Warehouse: stepping, playing, winding and jumping
 * through the recording, opening from a link, a site without recordings, the ratio items, the
 * switch to live and closing in the background. open writes the site file through sites, waits for
 * the list's start-up scan to end, clicks the site row's Playback and waits until the screen is
 * connected. The recorder answers on real background threads, so the checks go through await,
 * which the other playback test classes also use.
 */
package com.zennenor.android.rasmobile.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.ras.device.DeviceRepository;
import app.resource.ids.ViewIds;

import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.rasmobile.live.LiveActivity;
import com.zennenor.android.rasmobile.main.list.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import start.Phone;
import start.PhoneRunner;

/**
 * Playback from a site row of the started app, against the stand-in's "Office" (recordings on
 * 2024-05-01 9-12h and 2024-05-02 14-16h) and "Warehouse" (no recordings).
 */
@RunWith(PhoneRunner.class)
public class PlayActivityTest {
	/**
	 * Set by open or by the link test and read by the await lambdas.
	 */
	private Phone phone;

	@Test
	public void controlsStepPlayAndWindTheRecording() throws Exception {
		PlayActivity play = open("Office");
		assertTrue(phone.texts().containsAll(Arrays.asList("Entrance", "Lobby", "Roof", "15:59:59")));

		phone.tap("screenFirstButton");
		// First jumps to the earliest recorded second, 09:00:00; Next and Prev then step one
		// second forward and back.
		await(() -> phone.texts().contains("09:00:00"));
		phone.tap("screenNextButton");
		await(() -> phone.texts().contains("09:00:01"));
		phone.tap("screenPrevButton");
		await(() -> phone.texts().contains("09:00:00"));

		phone.tap("screenPlayButton");
		// Playing is shown both by the activity's flag and by the clock having left 09:00:00.
		await(() -> play.getPlaying() && !phone.texts().contains("09:00:00"));
		phone.tap("screenFastForwardButton");
		// Each fast-forward tap raises the speed, read from the indicator's drawable: x2, then x3.
		await(() -> speed(play, ViewIds.screenFastForwardIndicateImage) == R.drawable.ic_02_playback_play_x2);
		phone.tap("screenFastForwardButton");
		await(() -> speed(play, ViewIds.screenFastForwardIndicateImage) == R.drawable.ic_02_playback_play_x3);
		phone.tap("screenPlayButton");
		await(() -> !play.getPlaying());
		// Stopping play hides the indicator, which speed reports as 0.
		assertEquals(0, speed(play, ViewIds.screenFastForwardIndicateImage));
		phone.tap("screenRewindButton");
		await(() -> speed(play, ViewIds.screenRewindIndicateImage) == R.drawable.ic_02_playback_play_x2);
		phone.tap("screenPlayButton");
		await(() -> !play.getPlaying());

		phone.tap("screenLastButton");
		await(() -> phone.texts().contains("15:59:59"));
		phone.tap("screenPlayButton");
		// Playing from the last second reaches the end at once: the toast comes and playing stops.
		await(() -> "Playback reached the end of the recorded data.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(play.getPlaying());
	}

	@Test
	public void aLinkOpensItsCameraAtItsTime() throws Exception {
		sites();
		// The site is matched by the link's address against the two sites written by sites(), and
		// channels=1 selects the camera shown as Lobby.
		phone = new Phone().start(Phone.link("rasmobile://play?address=127.0.0.1&port=9001&type=ipv4&user=admin&password=admin123"
				+ "&channels=1&time=2024-05-01T10:40:30"));
		await(() -> phone.texts().contains("10:40:30"));
		// Only channel 1 shows, so Lobby appears and Entrance does not.
		assertTrue(phone.texts().contains("Lobby"));
		assertFalse(phone.texts().contains("Entrance"));
	}

	@Test
	public void aSiteWithoutRecordingsSaysSo() throws Exception {
		open("Warehouse");
		await(() -> "There is no recorded data.".equals(ShadowToast.getTextOfLatestToast()));
		// The message is shown on screen as well, not only as a toast.
		assertTrue(phone.texts().contains("There is no recorded data."));
	}

	@Test
	public void ratioItemsSwitchTheImageRatio() throws Exception {
		PlayActivity play = open("Office");
		phone.tap("screenTopETCButton");
		// The two items are checked in turn, so the second has to undo the first's effect on
		// isFrameReady.
		choose("Fit to screen");
		assertTrue(play.isFrameReady());
		phone.tap("screenTopETCButton");
		choose("Original ratio");
		assertFalse(play.isFrameReady());
	}

	@Test
	public void moveToLiveShowsTheSiteLive() throws Exception {
		open("Office");
		phone.tap("screenTopETCButton");
		choose("Live");
		assertTrue(phone.top() instanceof LiveActivity);
	}

	@Test
	public void goingToTheBackgroundClosesPlayback() throws Exception {
		open("Office");
		((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_STOP);
		// After the process lifecycle is moved to stopped, as leaving the app does, settling must
		// leave the site list on top.
		phone.settle();
		assertTrue(phone.top() instanceof MainActivity);
	}

	/** Starts the app and opens this site's playback from its row. */
	private PlayActivity open(String site) throws Exception {
		sites();
		// Resetting the scan's position lets the wait below tell when this start's scan has gone
		// past every site.
		DeviceRepository.cursor = 0;
		phone = new Phone().start(Phone.launcher());
		// the user reads the list a moment: its start-up self-guard scan ends
		await(() -> DeviceRepository.cursor > DeviceRepository.devices.size() && !phone.texts().contains("<Cancel>"));
		// Finds the site's name, then climbs its parents until one also holds a Playback text,
		// which is that site's row.
		View row = find(phone.top().getWindow().getDecorView(), site);
		while (find(row, "Playback") == null) {
			row = (View) row.getParent();
		}
		find(row, "Playback").performClick();
		phone.settle();
		PlayActivity play = (PlayActivity) phone.top();
		// The screen is returned only once it reports being connected.
		await(play::getConnected);
		return play;
	}

	/** Warehouse and Office, in this order: a link names a site by address, and the last one matching is Office. */
	private static void sites() throws Exception {
		// Keeps Warehouse, then Office, whatever their order in the stub file; a name listed twice
		// in the file would be kept twice.
		JSONArray all = new JSONArray(new String(Files.readAllBytes(new File("stubs/sites/RAS5_SITE.json").toPath()), StandardCharsets.UTF_8));
		JSONArray chosen = new JSONArray();
		for (String name : new String[]{"Warehouse", "Office"}) {
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("name").equals(name)) {
					chosen.put(all.getJSONObject(i));
				}
			}
		}
		Files.write(new File(Phone.app().getFilesDir(), "RAS5_SITE.json").toPath(), chosen.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The speed image shown beside a wind button, or 0. */
	private static int speed(PlayActivity play, int indicator) {
		ImageView image = play.findViewById(indicator);
		// A hidden indicator counts as 0; otherwise Robolectric's shadow gives the resource id the
		// drawable was made from.
		return image.getVisibility() != View.VISIBLE ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/** Picks an item of the popup menu on screen. */
	private void choose(String title) throws Exception {
		// The popup is the most recently added window, so only the last of WindowManagerGlobal's
		// views is searched.
		List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		View row = find(windows.get(windows.size() - 1), title);
		// Climbs from the title text to the ListView's direct child, the row that performItemClick
		// needs together with its position and id.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView list = (ListView) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		phone.settle();
	}

	/**
	 * Depth-first search for the first TextView whose text equals the given text exactly; null
	 * when there is none.
	 */
	private static View find(View view, String text) {
		// contentEquals compares against any CharSequence, including styled text, without calling
		// toString.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Lets the recorder's answers (on background threads, in real time) reach the main looper. */
	static void await(BooleanSupplier done) throws Exception {
		// Up to 200 rounds, each a 50 ms real sleep for the background threads and 100 ms of
		// looper time so posted and delayed main-thread work runs: about 10 s in all before giving
		// up.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// The condition is checked once more, so a timeout fails with this message rather than
		// passing silently.
		assertTrue("timed out", done.getAsBoolean());
	}
}
