/*
 * Drives the live view of the site "Office" through LiveScreen and checks the PTZ requests the app
 * sends to the recorders. Each test opens the view, double-taps a grid cell to bring up one camera
 * and opens the PTZ panel. It calls mark() before each gesture, so that sent() returns only that
 * gesture's messages. The camera at the top-left cell takes plain PTZ commands, each ended by a
 * stop, while Lobby takes an advanced move with a velocity point instead.
 */
package com.zennenor.android.rasmobile.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennenor.android.redx.rp.RpType.AdvancedPtzCommand;
import com.zennenor.android.redx.rp.RpType.PtzCommand;
import com.zennenor.android.redx.rp.RpWatch;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import start.PhoneRunner;

/** PTZ in live view: the panel of a PTZ camera, drags, the lens buttons and presets. */
@RunWith(PhoneRunner.class)
public class LivePtzTest {
	@Test
	public void thePtzPanelMovesZoomsFocusesAndGoesToAPreset() throws Exception {
		LiveScreen screen = LiveScreen.watch("Office");
		// The PTZ button stays hidden in the grid until a double tap brings one camera to the
		// whole view.
		assertFalse(screen.shown("screenPTZButton"));
		screen.doubleTap(100, 100);
		screen.phone.tap("screenPTZButton");
		// "Entrance" pans, tilts, zooms, focuses, sets its iris, has presets and a one-push focus.
		for (String button : Arrays.asList("screenPTZArrow", "screenPTZZoomIn", "screenPTZZoomOut", "screenPTZFocusIn",
				"screenPTZFocusOut", "screenPTZIrisIn", "screenPTZIrisOut", "screenPTZOnePush", "screenPTZLensReset", "screenPTZPreset")) {
			assertTrue(button, screen.shown(button));
		}

		// A rightward drag from x 100 to 300 at height 400 sends move-right first and stop-move
		// last, whatever comes between.
		screen.mark().drag(100, 300, 400);
		List<RpWatch.SetPTZMessage> moves = screen.sent(RpWatch.SetPTZMessage.class);
		assertEquals(PtzCommand.PTZ_COMMAND_MOVE_RIGHT, moves.get(0).getCommand());
		assertEquals(PtzCommand.PTZ_COMMAND_STOP_MOVE, moves.get(moves.size() - 1).getCommand());

		// press() settles between down and up, so each lens button sends its command on touch and
		// a stop on release. The one-push button is tapped and sends a single focus command, which
		// makes seven entries in all.
		screen.mark().press("screenPTZZoomIn").press("screenPTZFocusOut").press("screenPTZIrisIn");
		screen.phone.tap("screenPTZOnePush");
		assertEquals(Arrays.asList(PtzCommand.PTZ_COMMAND_ZOOM_IN, PtzCommand.PTZ_COMMAND_STOP_MOVE,
				PtzCommand.PTZ_COMMAND_FOCUS_OUT, PtzCommand.PTZ_COMMAND_STOP_MOVE, PtzCommand.PTZ_COMMAND_IRIS_IN,
				PtzCommand.PTZ_COMMAND_STOP_MOVE, PtzCommand.PTZ_COMMAND_FOCUS_ONEPUSH), commands(screen));

		screen.phone.tap("screenPTZPreset");
		// Picking the list item labelled #2 asks camera 0 for preset index 1, so the index sent is
		// one below the number shown.
		screen.pick("#2\t\tDesk");
		RpWatch.RequestPTZPresetMoveMessage preset = screen.sent(RpWatch.RequestPTZPresetMoveMessage.class).get(0);
		assertEquals("camera 0 to preset 1", "camera " + preset.getCamera() + " to preset " + preset.getIndex());
	}

	@Test
	public void aCameraThatMovesByVelocityIsDraggedByAdvancedCommands() throws Exception {
		LiveScreen screen = LiveScreen.watch("Office");
		screen.doubleTap(300, 100);
		assertTrue(screen.texts().contains("Lobby"));
		screen.phone.tap("screenPTZButton");
		screen.mark().drag(100, 300, 400);
		// A drag on this camera sends no plain PTZ command. The advanced move's point has positive
		// x and zero y for a horizontal drag to the right.
		assertTrue(commands(screen).isEmpty());
		RpWatch.SetAdvancedPTZMessage move = screen.sent(RpWatch.SetAdvancedPTZMessage.class).get(0);
		assertEquals(AdvancedPtzCommand.ADVANCED_PTZ_COMMAND_MOVE, move.getCommand());
		assertTrue(move.getPoint().getX() > 0 && move.getPoint().getY() == 0);
	}

	/**
	 * Lists the commands of the plain PTZ messages sent since the last mark, in sending order.
	 */
	private static List<PtzCommand> commands(LiveScreen screen) throws Exception {
		List<PtzCommand> commands = new ArrayList<>();
		for (RpWatch.SetPTZMessage message : screen.sent(RpWatch.SetPTZMessage.class)) {
			commands.add(message.getCommand());
		}
		return commands;
	}
}
