/*
 * Tests the Go to screen opened from Office's playback. It picks a day on the calendar or with the
 * previous and next day buttons, checks which hours of the hour bar are clickable for that day,
 * sets minutes on the time wheel and starts playback at the chosen time. It also covers the
 * segment choice for an hour recorded twice. Helpers here open the screen, read its texts, list
 * the clickable hours, send raw touches and collect number pickers; await comes from
 * PlayActivityTest.
 */
package com.zennenor.android.rasmobile.play;

import static com.zennenor.android.rasmobile.play.PlayActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.resource.ids.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import start.Phone;
import start.PhoneRunner;

/**
 * Go to a time from playback of the stand-in's "Office": recorded on 2024-05-01 (9-12h) and
 * 2024-05-02 (14-16h, twice over: two segments).
 */
@RunWith(PhoneRunner.class)
public class GotoActivityTest {
	/**
	 * Set by openGoto and read by the test bodies and their await lambdas.
	 */
	private Phone phone;

	@Test
	public void goesToAnHourOfADayPickedOnTheCalendar() throws Exception {
		GotoActivity go = openGoto();
		// The screen opens on the day playback was showing, which is the last recorded one.
		assertEquals("2024-05-02", text(go, ViewIds.gotoDateText));
		await(() -> recordedHours(go).equals(Arrays.asList(14, 15)));

		phone.tap("gotoDateText");
		// Day 3 has no recording, so choosing it only gives a toast; the calendar is still there
		// when 1 is tapped next, and that picks the first day.
		phone.tap("3");
		assertEquals("There is no recorded data.", ShadowToast.getTextOfLatestToast());
		phone.tap("1");
		assertEquals("2024-05-01", text(go, ViewIds.gotoDateText));
		await(() -> recordedHours(go).equals(Arrays.asList(9, 10, 11)));

		// The hour buttons are indexed by hour, so get(10) is 10h; the touch is sent as raw down
		// and up events.
		touch(go.getHourButtons().get(10));
		assertEquals("10:00:00", time(go));
		// the time wheel: minutes turned to 30
		phone.tap("gotoTimeLayout");
		// Gathers every NumberPicker of the dialog in view order; index 4 is the one that turns
		// the minutes, as the 10:30:00 check after finish shows.
		List<NumberPicker> wheels = new ArrayList<>();
		wheels(Phone.dialog().getWindow().getDecorView(), wheels);
		// setValueInternal with true sets 30 and notifies listeners as a scroll would.
		ReflectionHelpers.callInstanceMethod(wheels.get(4), "setValueInternal", ClassParameter.from(int.class, 30), ClassParameter.from(boolean.class, true));
		// The dialog's finish view applies the wheel, turning 10:00:00 into 10:30:00.
		phone.tap("tv_finish");
		assertEquals("10:30:00", time(go));

		phone.tap("gotoExecuteButton");
		assertTrue(phone.top() instanceof PlayActivity);
		await(() -> phone.texts().contains("10:30:00"));
	}

	@Test
	public void anHourRecordedTwiceAsksForTheSegment() throws Exception {
		GotoActivity go = openGoto();
		// Stepping back a day and then forward checks that each day's recorded hours are reloaded
		// in turn.
		phone.tap("gotoPrevDayButton");
		await(() -> recordedHours(go).equals(Arrays.asList(9, 10, 11)));
		phone.tap("gotoNextDayButton");
		assertEquals("2024-05-02", text(go, ViewIds.gotoDateText));
		await(() -> recordedHours(go).equals(Arrays.asList(14, 15)));
		// Hour 14 holds two segments, so Go asks which one to play instead of opening playback at
		// once.
		touch(go.getHourButtons().get(14));
		phone.tap("gotoExecuteButton");

		await(() -> Phone.dialog() != null);
		assertTrue(phone.texts().contains("[Office] Select a segment"));
		ListView segments = ((AlertDialog) Phone.dialog()).getListView();
		// Item 1 is the second segment, which starts at 14:00:00; clicking it opens playback
		// there.
		assertEquals("[#2] Segment02\n\t2024-05-02 14:00:00", segments.getItemAtPosition(1));
		segments.performItemClick(segments.getChildAt(1), 1, 1);
		await(() -> phone.texts().contains("14:00:00"));
	}

	@Test
	public void theLastRecordedDayHasNoNextDay() throws Exception {
		GotoActivity go = openGoto();
		// A raw touch followed by an idle of the main looper runs whatever the button posts; the
		// date stays the same because there is no later recorded day.
		touch(go.findViewById(ViewIds.gotoNextDayButton));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2024-05-02", text(go, ViewIds.gotoDateText));
	}

	/** Starts the app, opens Office's playback and its Go to screen. */
	private GotoActivity openGoto() throws Exception {
		Files.copy(new File("stubs/sites/RAS5_SITE.json").toPath(), new File(Phone.app().getFilesDir(), "RAS5_SITE.json").toPath());
		phone = new Phone().start(Phone.launcher());
		phone.tap("Playback");
		await(() -> phone.texts().contains("15:59:59"));
		phone.tap("screenTimeSearchButton");
		return (GotoActivity) phone.top();
	}

	/** The hours of the bar that can be picked. */
	private static List<Integer> recordedHours(GotoActivity go) {
		List<Integer> hours = new ArrayList<>();
		// All 24 hours are checked; an hour counts when its button is clickable.
		for (int hour = 0; hour < 24; hour++) {
			if (go.getHourButtons().get(hour).isClickable()) {
				hours.add(hour);
			}
		}
		return hours;
	}

	private static void touch(View view) {
		// Down and up at (1, 1) in the view's own coordinates with one timestamp make a tap inside
		// its bounds.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/**
	 * Depth-first walk that adds each NumberPicker and does not descend into a picker's own
	 * children.
	 */
	private static void wheels(View view, List<NumberPicker> found) {
		if (view instanceof NumberPicker) {
			found.add((NumberPicker) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				wheels(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	/**
	 * Joins the three time fields with colons, in the same form as the clock texts such as
	 * 10:30:00.
	 */
	private static String time(GotoActivity go) {
		return text(go, ViewIds.gotoHourText) + ":" + text(go, ViewIds.gotoMinText) + ":" + text(go, ViewIds.gotoSecText);
	}

	private static String text(GotoActivity go, int id) {
		return ((TextView) go.findViewById(id)).getText().toString();
	}
}
