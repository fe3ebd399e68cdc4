package com.zennenor.android.rasmobile.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zennenor.android.inexmobileplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ras.device.DeviceEntry;
import app.ras.device.DeviceRepository;
import app.site.ui.FileStorage;
import start.Phone;
import start.PhoneRunner;

/** Import from the settings page into an app with no sites yet. */
@RunWith(PhoneRunner.class)
public class ImportTest {
	/** A file of the test resources, copied where a picker could hand it over. */
	static File file(String name) throws Exception {
		// Files.copy throws if the name is already in the cache dir, so each file is copied once
		// per test. The resource name resolves in ImportTest's package.
		File file = new File(Phone.app().getCacheDir(), name);
		try (InputStream in = ImportTest.class.getResourceAsStream(name)) {
			Files.copy(in, file.toPath());
		}
		return file;
	}

	/** The system's file picker, started by "Import settings", answers with this file. */
	static void pick(Phone phone, File file) throws Exception {
		// The picker must be the activity started for result most recently; receiveResult answers
		// that exact intent.
		Intent picker = shadowOf(phone.top()).getNextStartedActivityForResult().intent;
		shadowOf(phone.top()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		phone.settle();
	}

	static List<String> siteNames() {
		List<String> names = new ArrayList<>();
		for (DeviceEntry site : DeviceRepository.devices) {
			names.add(site.name);
		}
		return names;
	}

	@Test
	public void anExportOfTwoSitesImportsIntoAFreshStart() throws Exception {
		// SiteData.rm5data: the app's export of Office and Shop with the password "secret", under
		// a name with a space
		File export = new File(Phone.app().getCacheDir(), "site data.rm5data");
		// The move gives the file a name with a space, to check the import reads such names.
		Files.move(file("SiteData.rm5data").toPath(), export.toPath());
		Phone phone = new Phone().start(Phone.launcher()).tap("settingButton");
		Screens.scrollTo(phone, "Import settings");
		phone.tap("Import settings");
		pick(phone, export);

		// A wrong password shows RS_AUTH_ERROR_PW_INPUT and asks again.
		phone.type("dialogInputText", "wrong").tap("OK");
		assertTrue(phone.texts().contains(phone.top().getString(R.string.RS_AUTH_ERROR_PW_INPUT)));
		phone.type("dialogInputText", "secret").tap("OK");
		// The confirmation lists the sites found before any is added.
		assertTrue(phone.texts().containsAll(Arrays.asList("Office", "Shop")));
		phone.tap("OK");

		assertEquals(Arrays.asList("Office", "Shop"), siteNames());
		// The stored password comes back decrypted.
		assertEquals("admin123", DeviceRepository.devices.get(0).userPassword);
		// Imported sites are saved to RAS5_SITE.json, not only held in memory.
		assertTrue(FileStorage.readText("RAS5_SITE.json").contains("\"Shop\""));
	}
}
