/*
 * Drives the started app's site list through Phone, which taps views by id name or by shown text
 * and reads back what is on screen. The first test copies the stub site file into the app's files
 * directory before start, then checks case-insensitive search, a confirmed delete that is also
 * written to the file, and that the closed list ignores the push badge. The second copies no site
 * file and checks the hidden 2FA and push buttons and the toolbar's two screens.
 */
package com.zennenor.android.rasmobile.main.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zennenor.android.rasmobile.main.listedit.ListEditActivity;
import com.zennenor.android.rasmobile.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.resource.ids.ViewIds;
import start.Phone;
import start.PhoneRunner;

/** The site list: search, delete and the toolbar's screens. */
@RunWith(PhoneRunner.class)
public class SiteListTest {
	/**
	 * The app's own site file: the first test fills it before the app starts and reads it back
	 * after the delete.
	 */
	private final File sites = new File(Phone.app().getFilesDir(), "RAS5_SITE.json");

	@Test
	public void searchFiltersAndDeleteRemovesTheSite() throws Exception {
		Files.copy(new File("stubs/sites/RAS5_SITE.json").toPath(), sites.toPath());
		Phone phone = new Phone().start(Phone.launcher());

		// The mixed-case query "sHo" must still find Shop, and Office must drop out, so this
		// checks both matching and exclusion.
		phone.tap("titleSiteSearchButton").type("listSearchEditText", "sHo").settle();
		List<String> found = phone.texts();
		assertTrue(found.toString(), found.contains("Shop") && !found.contains("Office"));
		phone.tap("listSearchCloseButton");
		assertTrue(phone.texts().contains("Office") && phone.texts().contains("Shop"));

		// the first row's Delete, confirmed
		phone.tap("Delete").tap("OK");
		// The first row is Office, so it is the one that disappears while Shop stays.
		assertFalse(phone.texts().contains("Office"));
		assertTrue(phone.texts().contains("Shop"));
		// Reading the file back checks the delete was saved, not only taken off screen; the names
		// are matched with their quotes so that a longer text containing them does not count.
		String saved = new String(Files.readAllBytes(sites.toPath()));
		assertTrue(saved, !saved.contains("\"Office\"") && saved.contains("\"Shop\""));

		// closed, the list no longer follows the push badge
		View pushButton = phone.top().findViewById(ViewIds.pushButton);
		// The button is taken before finish so it can still be checked afterwards; once the relay
		// is set, a null background shows the closed list no longer updates it.
		phone.top().finish();
		phone.settle();
		MainActivity.pushStateRelay.setValue(true);
		assertNull(pushButton.getBackground());
		// The relay is static, so it is reset to keep the badge off for later tests.
		MainActivity.pushStateRelay.setValue(false);
	}

	@Test
	public void toolbarOpensListEditAndSettings() throws Exception {
		Phone phone = new Phone().start(Phone.launcher());
		// 2FA and the push list stay hidden until a site that supports them is added
		assertEquals(View.GONE, phone.top().findViewById(ViewIds.tfaButton).getVisibility());
		assertEquals(View.GONE, phone.top().findViewById(ViewIds.pushButton).getVisibility());

		// back() returns to the site list, so the settings button is on screen again for the next
		// tap.
		assertTrue(phone.tap("Edit list").top() instanceof ListEditActivity);
		assertTrue(phone.back().tap("settingButton").top() instanceof SettingActivity);
	}
}
