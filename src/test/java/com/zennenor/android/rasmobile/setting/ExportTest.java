/*
 * Exports the seeded sites from the settings page and inspects the outcome. It reads the written
 * file from the first external documents directory, and the share chooser the activity started for
 * result. A fake app is registered for text/plain sends beforehand, so the chooser has exactly one
 * target to offer.
 */
package com.zennenor.android.rasmobile.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Parcelable;

import androidx.core.content.FileProvider;

import com.zennenor.android.inexmobileplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;

import start.Phone;
import start.PhoneRunner;

/** Export from the settings page: the sites written encrypted and offered to the phone's other apps. */
@RunWith(PhoneRunner.class)
public class ExportTest {
	@Test
	public void sitesAreWrittenEncryptedAndOfferedToShare() throws Exception {
		Screens.seedSites();
		// Registers one app resolving ACTION_SEND of text/plain, which becomes the chooser's only
		// offered target.
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.example.mail";
		mail.activityInfo.name = "com.example.mail.Compose";
		shadowOf(Phone.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
		Phone phone = new Phone().start(Phone.launcher()).tap("settingButton");
		Screens.scrollTo(phone, "Export settings");

		// OK with the field still empty is refused with the password-input error.
		phone.tap("Export settings").tap("OK");
		assertTrue(phone.texts().contains(phone.top().getString(R.string.RS_AUTH_ERROR_PW_INPUT)));
		phone.type("dialogInputText", "secret").tap("OK");

		File file = new File(Phone.app().getExternalFilesDirs(Environment.DIRECTORY_DOCUMENTS)[0], "SiteData/SiteData.rm5data");
		String written = new String(Files.readAllBytes(file.toPath()));
		// The file opens with a plain marker, while site names inside are not readable.
		assertTrue(written.startsWith("__RAS_MOBILE_DATA__"));
		assertFalse(written.contains("Office"));
		Intent chooser = shadowOf(phone.top()).getNextStartedActivityForResult().intent;
		// The targets arrive as initial intents on the chooser; only the registered one is
		// expected.
		Parcelable[] offered = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		assertEquals(1, offered.length);
		assertEquals("com.example.mail", ((Intent) offered[0]).getPackage());
		// The file is shared as a content Uri from the FileProvider with authority package name
		// plus ".provider".
		assertEquals(FileProvider.getUriForFile(Phone.app(), Phone.app().getPackageName() + ".provider", file),
				((Intent) offered[0]).getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
