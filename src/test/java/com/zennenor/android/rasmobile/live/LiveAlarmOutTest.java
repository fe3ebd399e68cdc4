/*
 * Opens live view of a recorder through LiveScreen and uses the alarm-out dialog. The tests check
 * the dialog's rows, the messages sent when On or Off is pressed, a press that slides off the
 * button, and a recorder with neither outputs nor beep. Sent messages are read back from
 * LiveScreen by their protobuf type.
 */
package com.zennenor.android.rasmobile.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennenor.android.redx.rp.RpWatch;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import start.Phone;
import start.PhoneRunner;

/** Alarm out and beep in live view, through AlarmOutAdapter. */
@RunWith(PhoneRunner.class)
public class LiveAlarmOutTest {
	@Test
	public void theAlarmOutDialogSwitchesTheRecordersOutputsAndBeep() throws Exception {
		LiveScreen screen = LiveScreen.watch("Office");
		screen.phone.tap("screenAlarmButton");
		List<String> texts = screen.texts();
		// Texts before Beep are dropped and the angle brackets around button labels are removed.
		// That leaves Beep and then each output by name, each followed by On and Off.
		assertEquals(List.of("Beep", "On", "Off", "Siren", "On", "Off", "Gate", "On", "Off"),
				texts.subList(texts.indexOf("Beep"), texts.size()).stream().map(t -> t.replaceAll("[<>]", "")).toList());

		screen.press(button(screen, "Siren", "alarmOutOnButton")).press(button(screen, "Gate", "alarmOutOffButton"));
		List<RpWatch.SetAlarmOutMessage> outs = screen.sent(RpWatch.SetAlarmOutMessage.class);
		// Siren is sent as alarm 0 and Gate as alarm 1, in the order they were pressed.
		assertEquals("0 on, 1 off", outs.get(0).getAlarmId() + (outs.get(0).getIsOn() ? " on, " : " off, ")
				+ outs.get(1).getAlarmId() + (outs.get(1).getIsOn() ? " on" : " off"));
		screen.press(button(screen, "Beep", "alarmOutOnButton"));
		assertTrue(screen.sent(RpWatch.SetBeepControlMessage.class).get(0).getIsOn());
	}

	@Test
	public void aPressSlidOffTheButtonSendsNothing() throws Exception {
		LiveScreen screen = LiveScreen.watch("Office");
		screen.phone.tap("screenAlarmButton");
		View on = button(screen, "Siren", "alarmOutOnButton");
		long down = SystemClock.uptimeMillis();
		// Down lands inside the button at 5,5 and up at x -100, outside it, so the release is no
		// click and nothing is sent.
		on.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		on.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, -100, 5, 0));
		screen.phone.settle();
		assertTrue(screen.sent(RpWatch.SetAlarmOutMessage.class).isEmpty());
	}

	@Test
	public void aRecorderWithoutAlarmOutsOrBeepHasNoAlarmButton() throws Exception {
		LiveScreen screen = LiveScreen.watch("Shop");
		assertTrue(screen.texts().contains("Till"));
		assertFalse(screen.shown("screenAlarmButton"));
	}

	/** The On or Off button in the dialog's row of this output. */
	private static View button(LiveScreen screen, String output, String button) {
		// Rows are found by their title text among the ListView's current children; an output with
		// no such row throws IllegalArgumentException.
		ListView rows = LiveScreen.find(Phone.dialog().getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (output.contentEquals(((TextView) row.findViewById(screen.id("alarmOutTitle"))).getText())) {
				return row.findViewById(screen.id(button));
			}
		}
		throw new IllegalArgumentException("no row " + output);
	}
}
