package app.syrara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.protobuf.Any;
import com.zennenor.android.redx.control.RjControlWatch;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ras.device.DeviceEntry;
import app.ras.device.DeviceQueryResult;
import app.ras.device.DeviceRepository;
import app.resource.ids.ViewIds;
import start.Phone;
import start.PhoneRunner;
import start.Reload;
import stub.redx.NativeLibrary;
import stub.redx.Recorders;

/**
 * The self-guard panel and the auto scan on the site list, against the stand-in's "Office" (guard
 * off, a door open) and "Warehouse" (guard on).
 */
@RunWith(PhoneRunner.class)
public class SelfGuardTest {
	private Phone phone;

	@SuppressWarnings("unchecked")
	private void start(String sites) throws Exception {
		// Written before the reload below, so the fresh class reads these sites.
		Files.write(new File(Phone.app().getFilesDir(), "RAS5_SITE.json").toPath(), sites.getBytes(StandardCharsets.UTF_8));
		// Robolectric keeps the app's static state from the test before; start as a new process
		// would: the site list read from this file, no self-guard status known, the recorders as
		// their file has them.
		Class<?> fresh = Reload.fresh(DeviceRepository.class);
		DeviceRepository.devices = (ArrayList<DeviceEntry>) fresh.getField("devices").get(null);
		DeviceRepository.fenBackups = (ArrayList<DeviceQueryResult>) fresh.getField("fenBackups").get(null);
		// Cursor 0 starts the scan at the first site; the wait below looks for it past the last.
		DeviceRepository.cursor = 0;
		SyraRaStatusCache.statuses.clear();
		// -1 means no status has been seen.
		SyraRaStatusCache.lastStatusId = -1;
		Recorders.use(System.getProperty(Recorders.PROPERTY));
		phone = new Phone().start(Phone.launcher());
		// The auto scan starts a second after the list (in real time) and may be over while the
		// phone settles, its loader unseen: wait until it has walked past the last site and its
		// loader is gone.
		await(() -> DeviceRepository.cursor > DeviceRepository.devices.size() && !phone.texts().contains("<Cancel>"));
	}

	private static String sites() throws Exception {
		return new String(Files.readAllBytes(new File("stubs/sites/RAS5_SITE.json").toPath()), StandardCharsets.UTF_8);
	}

	private List<String> statuses() {
		List<String> shown = new ArrayList<>(phone.texts());
		// retainAll keeps screen order, so each site name is followed by its status line if it has
		// one; Shop has none.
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
		// Office's login now fails: it shows unknown status, and the scan still goes on to
		// Warehouse.
		start(sites().replace("\"admin123\"", "\"wrong\""));
		assertEquals(Arrays.asList("Office", "Guard status unknown", "Shop", "Warehouse", "Guard on"), statuses());
	}

	@Test
	public void panelStartsForcedAfterADoorOpenStopsAndTurnsTheSirenOff() throws Exception {
		start(sites());
		// Counted before the panel opens, so the wait below sees the panel's own disconnect.
		int disconnects = requests("DisconnectMessage");
		phone.tap("Self-guard");
		await(() -> phone.texts().contains("<Start guard>"));
		// The panel asks the recorder for its status as it opens (the cached one shows meanwhile);
		// the controller serves one request at a time, so let that one end first.
		await(() -> requests("DisconnectMessage") > disconnects && RjControlWatch.getInstance().connectedChannelCount() == 0);

		phone.tap("Start guard");
		// A start with a door open stops at a dialog; OK starts the guard anyway.
		await(() -> Phone.dialog() != null);
		assertTrue(phone.texts().contains("A door is open"));
		phone.tap("OK");
		await(() -> phone.texts().contains("<Stop guard>"));

		phone.tap("Stop guard");
		await(() -> phone.texts().contains("<Start guard>"));

		// Clicked without Phone.tap's settling: the siren-off answer (a second later, in real time)
		// could end the loader before it is looked at.
		phone.top().findViewById(ViewIds.syraRaControlSirenOffButton).performClick();
		// Looked at right after the click, before any idling could end the loader.
		assertTrue(phone.texts().contains("<Cancel>"));
		await(() -> !phone.texts().contains("<Cancel>"));
	}

	/** The requests of this type the recorder stand-in has had so far. */
	private static int requests(String type) {
		int count = 0;
		for (Any request : NativeLibrary.received) {
			// Matching "." + type keeps a type name that merely ends the same way, like
			// XDisconnectMessage, from counting.
			if (request.getTypeUrl().endsWith("." + type)) {
				count++;
			}
		}
		return count;
	}

	/** Lets the recorder's answers (on background threads, in real time) reach the main looper. */
	private static void await(BooleanSupplier done) throws Exception {
		// At most 200 rounds of 50 ms real sleep, about 10 seconds, before it fails.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			// idle() runs only what is due now and leaves the looper clock where it is.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
