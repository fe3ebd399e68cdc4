package com.zennenor.android.rasmobile.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.zennenor.android.inexmobileplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.ras.device.DeviceRepository;
import app.settings.AppSettings;
import start.Phone;
import start.PhoneRunner;

/** A file shared to the app from another app, the app's own export shared back, and an older app's data handed over on a first run. */
@RunWith(PhoneRunner.class)
public class SharedImportTest {
	private static Intent share(String fromPackage) throws Exception {
		return share(fromPackage, "SiteData.rm5data");
	}

	private static Intent share(String fromPackage, String file) throws Exception {
		return new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(ImportTest.file(file)))
				.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + fromPackage));
	}

	@Test
	public void fileSharedByAnotherAppIsImported() throws Exception {
		int before = DeviceRepository.devices.size();
		Phone phone = new Phone().start(share("com.example.mail"));
		// The first OK confirms the password and the second the site list.
		phone.type("dialogInputText", "secret").tap("OK").tap("OK");

		assertEquals(before + 2, DeviceRepository.devices.size());
		// RS_N_DEVICE_ADDED is a format string, filled here with the two sites added.
		assertTrue(phone.toastTexts.contains(String.format(Phone.app().getString(R.string.RS_N_DEVICE_ADDED), 2)));
		// After a shared import the activity finishes, leaving nothing on top.
		assertNull(phone.top());
	}

	@Test
	public void aSharedFileWhoseSiteNeeds2faShowsTheNoticeBeforeClosing() throws Exception {
		// The older format asks no password, so the first OK is the site confirmation.
		Phone phone = new Phone().start(share("com.example.mail", "old.rm3data"));
		phone.tap("OK");

		// Office is on the file's 2FA list: the notice shows on the import screen until it is read
		assertTrue(phone.texts().contains(Phone.app().getString(R.string.RS_TFA_REGISTER_REQUIRED_DESCRIPTION)));
		assertTrue(phone.top() instanceof SettingActivity);
		phone.tap("OK");
		assertNull(phone.top());
	}

	@Test
	public void ownExportSharedBackIsRefused() throws Exception {
		int before = DeviceRepository.devices.size();
		// With the app's own package as referrer, it is refused before any dialog and nothing is
		// added.
		Phone phone = new Phone().start(share(Phone.app().getPackageName()));

		assertTrue(phone.toastTexts.contains(Phone.app().getString(R.string.RS_EXPORT_NOT_ALLOWED_TO_SAME_APP)));
		assertNull(phone.top());
		assertEquals(before, DeviceRepository.devices.size());
	}

	@Test
	public void olderAppDataIsImported() throws Exception {
		int before = DeviceRepository.devices.size();
		// what the site list hands over after the older app answered its pick request
		String data = new String(Files.readAllBytes(ImportTest.file("old.rm3data").toPath()), StandardCharsets.UTF_8);
		Phone phone = new Phone().start(new Intent(Phone.app(), SettingActivity.class)
				.setType(AppSettings.getOldMimeType()).putExtra("MIGRATION_DATA", data));
		phone.tap("OK");

		assertEquals(before + 1, DeviceRepository.devices.size());
		// The new site is appended, so it sits at the old count's index.
		assertEquals("admin123", DeviceRepository.devices.get(before).userPassword);
	}
}
