package app.events;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.tfa.TfaAuthenticator;

import com.zennenor.android.rasmobile.play.PlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import start.Phone;
import start.PhoneRunner;

/**
 * The 2FA wait of a search connection: the stand-in's "Office" has 2FA on, and once this phone is
 * registered there it lets playback connect only after the phone verifies.
 */
@RunWith(PhoneRunner.class)
public class PlayLoadRunnableTest {
	@Test
	public void playbackWaitingForTwoFactorVerificationConnectsOnceThePhoneVerifies() throws Exception {
		// Copied before the launch, so the app's site list is read from it.
		Files.copy(new File("stubs/sites/RAS5_SITE.json").toPath(), new File(Phone.app().getFilesDir(), "RAS5_SITE.json").toPath());
		Phone phone = new Phone().start(Phone.launcher());
		TfaAuthenticator registration = new TfaAuthenticator();
		// The phone is registered and verified before playback, since the connection waits on
		// that.
		registration.connect(1);
		await(() -> registration.succeeded);

		phone.tap("Playback");
		PlayActivity play = (PlayActivity) phone.top();
		await(play::getConnected);
		await(() -> phone.texts().contains("15:59:59"));
	}

	private static void await(BooleanSupplier done) throws Exception {
		// At most 200 rounds of 50 ms real sleep, about 10 seconds, before it fails.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			// Each round also moves the looper clock 100 ms, so delayed posts come due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
