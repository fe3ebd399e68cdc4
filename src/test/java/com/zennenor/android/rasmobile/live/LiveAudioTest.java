/*
 * Checks two-way audio in live view of Office: choosing the camera as the audio source, receiving
 * audio bytes, sending microphone data while push-to-talk is held, and closing the send on release
 * or cancel. Further cases cover the messages shown when audio out is off or the channels are
 * taken. One case swaps in edited recorder data, and the After method calls Recorders.use(null)
 * after every case so the edit does not carry over. Audio runs on its own threads, so those checks
 * poll with the local waitFor.
 */
package com.zennenor.android.rasmobile.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zennenor.android.redx.control.RjControlWatch;
import com.zennenor.android.redx.rp.RpStruct;
import com.zennenor.android.redx.rp.RpWatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.audio.AudioPlayer;
import start.PhoneRunner;
import stub.redx.Recorders;

/** Two-way audio in live view: listening through AudioPlayer, push-to-talk through MicManager. */
@RunWith(PhoneRunner.class)
public class LiveAudioTest {
	@After
	public void playTheDataFile() {
		Recorders.use(null);
	}

	@Test
	public void theCamerasAudioPlaysAndPushToTalkSendsTheMicrophone() throws Exception {
		LiveScreen screen = LiveScreen.watch("Office");
		screen.doubleTap(100, 100);
		screen.phone.tap("screenAudioButton");
		// "Entrance" and the recorder both have audio: the user picks one.
		assertTrue(screen.texts().containsAll(List.of("Audio", "NVR", "Camera")));
		screen.pick("Camera");
		// Choosing Camera opens receiving for camera 0; the player's written byte count must rise
		// above zero within 5 seconds.
		assertEquals(0, screen.sent(RpWatch.RequestReceivingAudioOpenMessage.class).get(0).getCamera());
		AudioPlayer player = screen.live().getAudioReceiver();
		waitFor(() -> player.bytesWritten > 0);

		View talk = screen.view("screenPushToTalkButton");
		long down = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent here, so the talk stays open while the wait polls for the first
		// audio packet, expected to hold 320 bytes for camera 0.
		talk.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		screen.phone.settle();
		waitFor(() -> !sent(screen, RpWatch.SendAudioDataMessage.class).isEmpty());
		RpWatch.SendAudioDataMessage data = sent(screen, RpWatch.SendAudioDataMessage.class).get(0);
		assertEquals("camera 0, 320 bytes", "camera " + data.getCamera() + ", " + data.getData().size() + " bytes");
		// Lifting the finger must send exactly one close request.
		talk.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		screen.phone.settle();
		assertEquals(1, screen.sent(RpWatch.RequestSendingAudioCloseMessage.class).size());
	}

	@Test
	public void aTalkTheSystemCancelsClosesTheSending() throws Exception {
		LiveScreen screen = LiveScreen.watch("Office");
		screen.phone.tap("screenAudioButton");
		View talk = screen.view("screenPushToTalkButton");
		long down = SystemClock.uptimeMillis();
		talk.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		screen.phone.settle();
		// ACTION_CANCEL is handled like a release and also sends one close request.
		talk.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 5, 5, 0));
		screen.phone.settle();
		assertEquals(1, screen.sent(RpWatch.RequestSendingAudioCloseMessage.class).size());
	}

	@Test
	public void talkingWithoutAudioOutSaysItIsNotAvailable() throws Exception {
		// The bundled recorders.json is read from the classpath, audioOut is set to false for the
		// first recorder, and the edited copy is written to a temp file for Recorders to use.
		JSONObject data = new JSONObject(new String(Recorders.class.getResourceAsStream("/recorders.json").readAllBytes(), StandardCharsets.UTF_8));
		data.getJSONArray("recorders").getJSONObject(0).put("audioOut", false);
		File file = File.createTempFile("recorders", ".json");
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		Recorders.use(file.getPath());
		LiveScreen screen = LiveScreen.watch("Office");
		screen.phone.tap("screenAudioButton");
		screen.mark().press("screenPushToTalkButton");
		assertTrue(screen.phone.toastTexts.contains("Audio output is not available."));
		assertTrue(screen.sent(RpWatch.RequestSendingAudioOpenMessage.class).isEmpty());
	}

	@Test
	public void talkingWhileAnotherPhoneTalksSaysTheChannelsAreFull() throws Exception {
		// Another phone talks to the recorder "Office".
		RjControlWatch other = new RjControlWatch();
		// A second RjControlWatch logs into Office and requests audio sending, so the phone's own
		// talk request is refused; it disconnects at the end.
		int channel = other.connectDevice(RpStruct.DeviceConnectInfo.newBuilder().setAddress("127.0.0.1").setPort(9001)
				.setUserId("admin").setUserPw("admin123").build());
		other.connectAudio(channel, 9001);
		other.requestSendingAudioOpen(channel, 4);

		LiveScreen screen = LiveScreen.watch("Office");
		screen.phone.tap("screenAudioButton");
		screen.press("screenPushToTalkButton");
		assertTrue(screen.phone.toastTexts.contains("Audio output is not available or all audio channels are in use."));
		other.disconnect();
	}

	/**
	 * Wraps LiveScreen.sent so it can be called inside a BooleanSupplier lambda, which cannot
	 * throw checked exceptions; any failure is rethrown as IllegalStateException.
	 */
	private static <T extends com.google.protobuf.Message> List<T> sent(LiveScreen screen, Class<T> type) {
		try {
			return screen.sent(type);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits (up to 5 s) for the audio threads. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls every 10 ms, up to 500 times, then asserts once more, so a timeout fails with the
		// condition still false.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}
}
