package app.syrara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import start.Phone;
import start.PhoneRunner;

/**
 * The self-guard panel and the auto scan on the site list, against the stand-in's "Office" (guard
 * off, a door open) and "Warehouse" (guard on).
 */
@RunWith(PhoneRunner.class)
public class SelfGuardTest {
	private Phone phone;

	private void start(String sites) throws Exception {
		Files.write(new File(Phone.app().getFilesDir(), "RAS5_SITE.json").toPath(), sites.getBytes(StandardCharsets.UTF_8));
		phone = new Phone().start(Phone.launcher());
		// the auto scan's loader, until every self-guard site has answered
		await(() -> phone.texts().contains("<Cancel>"));
		await(() -> !phone.texts().contains("<Cancel>"));
	}

	private static String sites() throws Exception {
		return new String(Files.readAllBytes(new File("stubs/sites/RAS5_SITE.json").toPath()), StandardCharsets.UTF_8);
	}

	private List<String> statuses() {
		List<String> shown = new ArrayList<>(phone.texts());
		shown.retainAll(Arrays.asList("Office", "Shop", "Warehouse", "Guard on", "Guard off", "Guard status unknown"));
		return shown;
	}

	@Test
	public void autoScanShowsEachSelfGuardSiteStatus() throws Exception {
		start(sites());
		assertEquals(Arrays.asList("Office", "Guard off", "Shop", "Warehouse", "Guard on"), statuses());
	}

	@Test
	public void autoScanGoesPastASiteThatRefusesTheLogin() throws Exception {
		start(sites().replace("\"admin123\"", "\"wrong\""));
		assertEquals(Arrays.asList("Office", "Guard status unknown", "Shop", "Warehouse", "Guard on"), statuses());
	}

	@Test
	public void panelStartsForcedAfterADoorOpenStopsAndTurnsTheSirenOff() throws Exception {
		start(sites());
		phone.tap("Self-guard");
		await(() -> phone.texts().contains("<Start guard>"));

		phone.tap("Start guard");
		await(() -> Phone.dialog() != null);
		assertTrue(phone.texts().contains("A door is open"));
		phone.tap("OK");
		await(() -> phone.texts().contains("<Stop guard>"));

		phone.tap("Stop guard");
		await(() -> phone.texts().contains("<Start guard>"));

		phone.tap("Siren off");
		assertTrue(phone.texts().contains("<Cancel>"));
		await(() -> !phone.texts().contains("<Cancel>"));
	}

	/** Lets the recorder's answers (on background threads, in real time) reach the main looper. */
	private static void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
