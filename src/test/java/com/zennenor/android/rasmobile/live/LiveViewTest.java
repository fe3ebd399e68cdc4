/*
 * Opens the live view through LiveScreen.watch and checks what it shows and what it sends. The
 * cases are the 2x2 grid from the recorder's status report, switching layouts and cameras by
 * button, drag and double tap, the renderer's queue order, a FEN connection, a refused login and a
 * stalled stream. Only the stall test gives Recorders an edited copy of its data.
 * Recorders.use(null) is called after every test, so that path is not left set for the next test.
 */
package com.zennenor.android.rasmobile.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zennenor.android.rasmobile.main.list.MainActivity;
import com.zennenor.android.redx.rp.RpCore;
import com.zennenor.android.redx.rp.RpType;
import com.zennenor.android.redx.rp.RpWatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.site.ui.GridLayout2.GridSize;
import pip.render.GlVideoScreen;
import start.PhoneRunner;
import stub.redx.Recorders;

/** Live view from a site row: connect, the camera grid, pages and layouts, frames, and how it ends. */
@RunWith(PhoneRunner.class)
public class LiveViewTest {
	@After
	public void playTheDataFile() {
		Recorders.use(null);
	}

	@Test
	public void watchShowsTheRecordersCamerasByPageAndLayout() throws Exception {
		LiveScreen screen = LiveScreen.watch("Office");
		// The status report lays out a 2x2 grid; the active cameras show the time of their last frame.
		assertEquals(GridSize.LAYOUT_2X2, screen.live().layoutState.liveLayout);
		List<String> texts = screen.texts();
		// Storage is the last text: being inactive, it has no frame time after its name, while
		// each active camera's name is followed by an hh:mm:ss time.
		assertEquals("Storage", texts.get(texts.size() - 1));
		for (String camera : Arrays.asList("Entrance", "Lobby", "Roof")) {
			assertTrue(texts.toString(), texts.get(texts.indexOf(camera) + 1).matches("\\d\\d:\\d\\d:\\d\\d"));
		}

		// The layout button switches to one camera at a time, starting with Entrance. A leftward
		// drag from x 350 to 50 then pages on to Lobby.
		screen.phone.tap("screenLayoutButton");
		assertEquals(GridSize.LAYOUT_1X1, screen.live().layoutState.liveLayout);
		assertTrue(screen.texts().contains("Entrance"));
		screen.drag(350, 50, 400);
		assertTrue(screen.texts().contains("Lobby"));
		screen.phone.tap("screenCameraButton");
		// Choosing the inactive camera still shows it, with No camera where video would be. A
		// double tap then brings back the 2x2 grid, and that text goes away.
		screen.pick("Storage (Inactive)");
		assertTrue(screen.texts().containsAll(Arrays.asList("Storage", "No camera")));
		screen.doubleTap(100, 100);
		assertEquals(GridSize.LAYOUT_2X2, screen.live().layoutState.liveLayout);
		assertFalse(screen.texts().contains("No camera"));
	}

	@Test
	public void theCameraListWaitsForTheRendererPastTheFramesDrawnAfterIt() throws Exception {
		LiveScreen screen = LiveScreen.watch("Office");
		GlVideoScreen gl = LiveScreen.find(screen.phone.top().getWindow().getDecorView(), GlVideoScreen.class);
		// No GL thread draws here: the frames' draws queue behind the camera list the layout set.
		assertTrue(gl.pendingWork.size() > 1);
		// The camera list work that the layout queued stays first, ahead of the frame draws queued
		// after it.
		assertTrue(gl.pendingWork.get(0) instanceof GlVideoScreen.CameraListWork);
	}

	@Test
	public void aFenSiteSetsItsFenServerBeforeConnecting() throws Exception {
		LiveScreen screen = LiveScreen.watch("Office by FEN");
		RpCore.SetFENServerMessage server = screen.sent(RpCore.SetFENServerMessage.class).get(0);
		// The FEN server comes from the site's fenServerAddress and fenServerPort. The connect
		// request carries the FEN address type and the site's address name instead of an IP.
		assertEquals("127.0.0.1:9003", server.getFenServerAddress() + ":" + server.getFenServerPort());
		RpWatch.ConnectDeviceMessage connect = screen.sent(RpWatch.ConnectDeviceMessage.class).get(0);
		assertEquals(RpType.AddressType.ADDRESS_TYPE_FEN, connect.getConnectInfo().getAddressType());
		assertEquals("office", connect.getConnectInfo().getAddress());
		assertTrue(screen.texts().containsAll(Arrays.asList("Entrance", "Lobby", "Roof", "Storage")));
	}

	@Test
	public void aRefusedLoginReturnsToTheListWithTheReason() throws Exception {
		LiveScreen screen = LiveScreen.watch("Office, old password");
		// The recorder refuses the site's password, so the live view closes and the list shows the
		// reason text with its code.
		assertTrue(screen.phone.top() instanceof MainActivity);
		assertTrue(screen.texts().contains("The user ID or password is incorrect. (3)"));
	}

	/** The stall check reads the wall clock: instrumented, the live view and its frame check read the looper's. */
	@Test
	@Config(instrumentedPackages = {"com.zennenor.android.rasmobile.live", "app.screen"})
	public void aCameraWhoseStreamStallsTellsOfItAfterFifteenSeconds() throws Exception {
		JSONObject data = new JSONObject(new String(Recorders.class.getResourceAsStream("/recorders.json").readAllBytes(), StandardCharsets.UTF_8));
		// Sets a frame count of 3 on the third camera of the first recorder, the one the
		// assertions below expect to be Roof. It then points Recorders at the edited copy before
		// the app starts.
		data.getJSONArray("recorders").getJSONObject(0).getJSONArray("cameras").getJSONObject(2).put("frames", 3);
		File file = File.createTempFile("recorders", ".json");
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		Recorders.use(file.getPath());
		LiveScreen screen = LiveScreen.watch("Office");
		assertFalse(screen.texts().contains("No video"));

		// Time is moved on the main looper. At 10 s Roof still shows no stall; by 18 s it is past
		// the fifteen-second mark, so No video appears two texts after its name while Entrance
		// keeps streaming.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(screen.texts().contains("No video"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		List<String> texts = screen.texts();
		assertEquals("No video", texts.get(texts.indexOf("Roof") + 2));
		assertFalse(texts.toString(), texts.get(texts.indexOf("Entrance") + 2).equals("No video"));
	}
}
