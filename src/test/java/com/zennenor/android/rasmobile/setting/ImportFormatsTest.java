package com.zennenor.android.rasmobile.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zennenor.android.inexmobileplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import app.ras.device.DeviceRepository;
import start.Phone;
import start.PhoneRunner;

/** The other files the import takes: a pc program's export and an older app's data; sites keep unique names. */
@RunWith(PhoneRunner.class)
public class ImportFormatsTest {
	@Test
	public void pcAndOlderAppFilesAddSitesUnderUniqueNames() throws Exception {
		Screens.seedSites();
		Phone phone = new Phone().start(Phone.launcher()).tap("settingButton");
		Screens.scrollTo(phone, "Import settings");

		// sites.pcdata: Office and Shop, its password "pcpass"
		phone.tap("Import settings");
		ImportTest.pick(phone, ImportTest.file("sites.pcdata"));
		// A wrong password keeps the same dialog open with the mismatch text, so the retry types
		// into it again.
		phone.type("dialogInputText", "nope").tap("OK");
		assertTrue(phone.texts().contains(phone.top().getString(R.string.RS_PASSWORD_DO_NOT_MATCH_DESCRIPTION)));
		phone.type("dialogInputText", "pcpass").tap("OK");
		// the search narrows the list to Shop; All unselects every site, then Shop alone is picked
		Phone.dialog().findViewById(R.id.deviceSelectSearchEditText).requestFocus();
		phone.type("deviceSelectSearchEditText", "sho");
		// Filtering runs in the background. waitFor does not fail on timeout, so the site names
		// assert below is the check.
		Screens.waitFor(phone, () -> !phone.texts().contains("Office"));
		// Every site starts selected: All unselects them, then the one row left, Shop, is checked.
		phone.tap("deviceSelectAllCheckbox").tap("deviceSelectCheckBox").tap("OK");
		// Seeded Office, Shop and Warehouse come first; the imported Shop takes " (1)" to keep
		// names unique.
		assertEquals(Arrays.asList("Office", "Shop", "Warehouse", "Shop (1)"), ImportTest.siteNames());

		// old.rm3data: the older app's Office, its password sealed with the site's name; 2FA to be registered again
		phone.tap("Import settings");
		ImportTest.pick(phone, ImportTest.file("old.rm3data"));
		phone.tap("OK");
		assertTrue(phone.texts().contains(phone.top().getString(R.string.RS_TFA_REGISTER_REQUIRED_DESCRIPTION)));
		// Index 4 is the fifth site: the imported Office, renamed on clash.
		assertEquals("Office (1)", DeviceRepository.devices.get(4).name);
		assertEquals("admin123", DeviceRepository.devices.get(4).userPassword);
		phone.tap("OK");

		phone.tap("Import settings");
		ImportTest.pick(phone, ImportTest.file("notes.txt"));
		assertTrue(phone.toastTexts.contains(phone.top().getString(R.string.RS_NOT_SUPPORTED_SETUP_FILE_DESCRIPTION)));
		// An unsupported file adds nothing, so the count stays at five.
		assertEquals(5, DeviceRepository.devices.size());
	}
}
