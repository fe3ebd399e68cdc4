/*
 * Adds the recorder Office by the FEN name "office" through the wizard. It checks that the list
 * shows both the device name and the FEN name, and that the saved site keeps the typed name as its
 * address.
 */
package com.zennenor.android.rasmobile.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zennenor.android.rasmobile.main.list.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;

import start.Phone;
import start.PhoneRunner;

/** Adds the stand-in's recorder "Office" by its FEN name through the FEN server of the settings. */
@RunWith(PhoneRunner.class)
public class AddByFenTest {
	@Test
	public void addByFenSavesTheSite() throws Exception {
		Phone phone = new Phone().start(Phone.launcher());
		phone.tap("addFloatingButton").tap("FEN");
		assertEquals("fen", phone.top().getIntent().getStringExtra("ADD_TYPE"));

		phone.type("siteAddFENEditText", "office").tap("Next");
		phone.type("siteAddIdEditText", "admin").type("siteAddPasswordEditText", "admin123").tap("Next").tap("Save");

		assertTrue(phone.top() instanceof MainActivity);
		assertTrue(phone.texts().contains("Office") && phone.texts().contains("office"));
		String saved = new String(Files.readAllBytes(new File(Phone.app().getFilesDir(), "RAS5_SITE.json").toPath()));
		assertTrue(saved, saved.contains("\"address\":\"office\"") && saved.contains("\"isFenAddressType\":true")
				&& saved.contains("\"fenServerAddress\":\"127.0.0.1\",\"fenServerPort\":9003"));
	}
}
