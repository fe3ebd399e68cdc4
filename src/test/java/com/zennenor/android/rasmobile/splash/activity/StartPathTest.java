/*
 * Seeds the app's files with the stored site list, opens the app from its launcher intent and
 * checks where it ends up. The test expects MainActivity in "normal" mode, showing both stored
 * sites and its toolbar controls.
 */
package com.zennenor.android.rasmobile.splash.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zennenor.android.rasmobile.main.list.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import start.Phone;
import start.PhoneRunner;

/** The launcher's path through the splash to the site list. */
@RunWith(PhoneRunner.class)
public class StartPathTest {
	@Test
	public void launcherOpensTheSiteListWithTheSavedSites() throws Exception {
		// Files.copy without REPLACE_EXISTING fails if the file is already there. The copy has to
		// come before start so that the file is present when the app opens.
		Files.copy(new File("stubs/sites/RAS5_SITE.json").toPath(), new File(Phone.app().getFilesDir(), "RAS5_SITE.json").toPath());
		// start resolves the launcher intent and settles, following each activity the app starts,
		// so top() is the screen the splash ended on.
		Phone phone = new Phone().start(Phone.launcher());

		assertTrue(phone.top() instanceof MainActivity);
		assertEquals("normal", phone.top().getIntent().getStringExtra("MAIN_TYPE"));
		List<String> texts = phone.texts();
		// The whole text list is the failure message, so a miss shows what the screen held.
		assertTrue(texts.toString(), texts.contains("Office") && texts.contains("Shop"));
		// the toolbar: search, list edit, QR scan and settings
		assertTrue(texts.contains("<Search>") && texts.contains("<Edit list>"));
		// These two are checked by id and visibility rather than by a text.
		assertEquals(View.VISIBLE, phone.top().findViewById(app.resource.ids.ViewIds.scanButton).getVisibility());
		assertEquals(View.VISIBLE, phone.top().findViewById(app.resource.ids.ViewIds.settingButton).getVisibility());
	}
}
