/*
 * Checks the extras of live view on the recorder Office: the menu after a double tap, the heatmap
 * and smart filter controls, the ratio toggle, fisheye dewarp, the information and temperature
 * panels, and leaving for playback. Each control is driven through LiveScreen, and the matching
 * protobuf message is read back by type to check its value. The sliders are moved with a key event
 * by the local slide method.
 */
package com.zennenor.android.rasmobile.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.xw.repo.BubbleSeekBar;
import com.zennenor.android.rasmobile.play.PlayActivity;
import com.zennenor.android.redx.rp.RpImageTransformer;
import com.zennenor.android.redx.rp.RpRender;
import com.zennenor.android.redx.rp.RpType;
import com.zennenor.android.redx.rp.RpWatch;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import start.Phone;
import start.PhoneRunner;

/** The live view's extras: its menu, the smart filter, dewarp, the panels and the way to playback. */
@RunWith(PhoneRunner.class)
public class LiveExtrasTest {
	@Test
	public void heatmapSmartFilterAndRatioChangeTheImage() throws Exception {
		LiveScreen screen = LiveScreen.watch("Office");
		screen.doubleTap(100, 100);
		// The menu is compared in full and in order, so any added, removed or reordered entry
		// fails this line.
		assertEquals(List.of("Playback", "Heat map", "Smart filter", "Use as site image", "Capture", "Fit to screen",
				"Information", "Temperature sensors"), screen.menu());

		// "Entrance" has a heatmap: unchecking hides it, the slider sets its alpha.
		screen.mark().menu("Heat map").pick("Entrance");
		RpRender.SetDisplayHeatMapMessage heatmap = screen.sent(RpRender.SetDisplayHeatMapMessage.class).get(0);
		assertFalse(heatmap.getIsDisplay());
		slide(LiveScreen.find(Phone.dialog().getWindow().getDecorView(), BubbleSeekBar.class));
		// One step right sets the heatmap alpha to 0.55, checked within 0.001.
		assertEquals(0.55f, screen.sent(RpRender.SetHeatMapAlphaMessage.class).get(0).getAlpha(), 0.001f);
		screen.phone.tap("OK");

		screen.menu("Smart filter");
		assertTrue(screen.shown("screenSmartFilterLayout"));
		slide((BubbleSeekBar) screen.view("screenSmartFilterSeekBar"));
		// The same one-step slide sets the defog strength to 5.
		assertEquals(5, screen.sent(RpRender.SetDefogStrengthMessage.class).get(0).getStrength());
		screen.phone.tap("screenSmartFilterClose");
		assertFalse(screen.shown("screenSmartFilterLayout"));

		// The ratio entry toggles: after Fit to screen the menu offers Original ratio, and after
		// that Fit to screen again.
		screen.menu("Fit to screen");
		assertTrue(screen.menu().contains("Original ratio"));
		screen.menu("Original ratio");
		assertTrue(screen.menu().contains("Fit to screen"));
	}

	@Test
	public void aFisheyeCameraIsDewarpedByTouch() throws Exception {
		LiveScreen screen = LiveScreen.watch("Office");
		// After the double tap at 100,500 the screen shows Roof, and the spread gesture's dewarp
		// command is sent for camera 2.
		screen.doubleTap(100, 500);
		assertTrue(screen.texts().contains("Roof"));
		screen.phone.tap("screenFisheyeButton");
		screen.mark().spread();
		RpImageTransformer.SetMotionCommandMessage motion = screen.sent(RpImageTransformer.SetMotionCommandMessage.class).get(0);
		assertEquals(RpType.MotionCommandType.MOTION_COMMAND_TYPE_DEWARP, motion.getMotionCommand().getType());
		assertEquals(2, motion.getCamera());
	}

	@Test
	public void informationAndTemperaturePanelsShowTheStreamsAndTheSensors() throws Exception {
		LiveScreen screen = LiveScreen.watch("Office");
		screen.menu("Information");
		List<String> texts = screen.texts();
		assertTrue(texts.toString(), texts.containsAll(List.of("WATCH", "H.264", "HEVC", "64 X 36", "48 X 48")));
		assertTrue(texts.stream().anyMatch(text -> text.startsWith("Received data : ")));

		screen.menu("Temperature sensors");
		assertTrue(screen.texts().containsAll(List.of("Server room", "24.5 C", "Hall", "19.0 C")));
	}

	@Test
	public void playbackFromTheMenuLeavesThroughTheTransition() throws Exception {
		LiveScreen screen = LiveScreen.watch("Office");
		screen.menu("Playback");
		assertTrue(screen.phone.top() instanceof PlayActivity);
		// Leaving for playback sends exactly one disconnect for the live connection.
		assertEquals(1, screen.sent(RpWatch.DisconnectMessage.class).size());
	}

	/** The user moves the slider one step to the right. */
	private static void slide(BubbleSeekBar bar) {
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
	}
}
