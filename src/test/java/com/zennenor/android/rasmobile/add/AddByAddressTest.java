package com.zennenor.android.rasmobile.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.preference.PreferenceManager;

import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.rasmobile.main.list.MainActivity;
import com.zennenor.android.rasmobile.tfa.TFAListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;

import app.resource.ids.ViewIds;
import start.Phone;
import start.PhoneRunner;

/** Adds the stand-in's recorder "Office" by its address and port. */
@RunWith(PhoneRunner.class)
public class AddByAddressTest {
	@Test
	public void addByAddressSavesTheSite() throws Exception {
		Phone phone = new Phone().start(Phone.launcher());
		phone.tap("addFloatingButton").tap("Address");
		assertEquals("address", phone.top().getIntent().getStringExtra("ADD_TYPE"));

		phone.type("siteAddAddressEditText", "127.0.0.1").type("siteAddPortEditText", "9001").tap("Next");
		phone.type("siteAddIdEditText", "admin").type("siteAddPasswordEditText", "admin123").tap("Next");
		// the site name is the device's own
		assertTrue(phone.texts().toString(), phone.texts().contains("[Office]"));
		phone.tap("Save");

		assertTrue(phone.top() instanceof MainActivity);
		assertTrue(phone.texts().contains("Office"));
		String saved = new String(Files.readAllBytes(new File(Phone.app().getFilesDir(), "RAS5_SITE.json").toPath()));
		assertTrue(saved, saved.contains("\"name\":\"Office\"") && saved.contains("\"primaryKey\":1,"));
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(Phone.app())
				.getInt(Phone.app().getString(R.string.RK_SETTING_INT_LAST_PRIMARY_KEY), 0));
		// Office supports 2FA and push: both are unlocked on the toolbar
		assertEquals(View.VISIBLE, phone.top().findViewById(ViewIds.pushButton).getVisibility());
		assertTrue(phone.tap("tfaButton").top() instanceof TFAListActivity);
	}
}
