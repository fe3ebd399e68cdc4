package com.zennenor.android.rasmobile.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zennenor.android.redx.rp.RpWatch;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

import start.PhoneRunner;

/** The app going to the background ends live view (in a JVM of its own: the process lifecycle counts every activity). */
@RunWith(PhoneRunner.class)
public class LiveInBackgroundTest {
	@Test
	public void goingToTheBackgroundClosesLiveView() throws Exception {
		LiveScreen screen = LiveScreen.watch("Office");
		LiveActivity live = screen.live();
		// The Home key: the screen on top pauses and stops.
		Instrumentation phone = InstrumentationRegistry.getInstrumentation();
		// Pause before stop, in the order the Home key gives.
		phone.callActivityOnPause(live);
		phone.callActivityOnStop(live);
		// One second of main looper time lets the delayed background handling run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// Live view finishes and disconnects once.
		assertTrue(live.isFinishing());
		assertEquals(1, screen.sent(RpWatch.DisconnectMessage.class).size());
	}
}
