/*
 * Walks the add-site wizard by address against the recorder Office, then checks where the result
 * lands: the site list screen, the saved site JSON, the last primary key preference, the toolbar
 * and a push server started by the test. A second case types a wrong password before the right one
 * and checks how the new device's password is sent.
 */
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

import app.push.api.PushApi;
import app.ras.device.DeviceRepository;
import app.ras.settings.AppConfig;
import app.resource.ids.ViewIds;
import start.Phone;
import start.PhoneRunner;
import stub.push.PushServer;

/** Adds the stand-in's recorder "Office" by its address and port, with its push messages on. */
@RunWith(PhoneRunner.class)
public class AddByAddressTest {
	@Test
	public void addByAddressSavesTheSite() throws Exception {
		// Port 0 takes a free port; the real port is stored as the push port preference, and
		// PushApi is rebuilt so the app uses this server.
		PushServer push = PushServer.start(0);
		PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit()
				.putString(Phone.app().getString(R.string.RK_SETTING_STRING_PUSH_PORT), String.valueOf(push.port())).commit();
		PushApi.ApiRebuilder.rebuild();
		Phone phone = new Phone().start(Phone.launcher());
		phone.tap("addFloatingButton").tap("Address");
		assertEquals("address", phone.top().getIntent().getStringExtra("ADD_TYPE"));

		// Each Next moves one step: address and port, then user id and password.
		phone.type("siteAddAddressEditText", "127.0.0.1").type("siteAddPortEditText", "9001").tap("Next");
		phone.type("siteAddIdEditText", "admin").type("siteAddPasswordEditText", "admin123").tap("Next");
		// the site name is the device's own
		assertTrue(phone.texts().toString(), phone.texts().contains("[Office]"));
		phone.tap("Push messages").tap("Save");

		assertTrue(phone.top() instanceof MainActivity);
		assertTrue(phone.texts().contains("Office"));
		String saved = new String(Files.readAllBytes(new File(Phone.app().getFilesDir(), "RAS5_SITE.json").toPath()));
		// The first site added gets primary key 1, and the same key is stored as the last primary
		// key.
		assertTrue(saved, saved.contains("\"name\":\"Office\"") && saved.contains("\"primaryKey\":1,"));
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(Phone.app())
				.getInt(Phone.app().getString(R.string.RK_SETTING_INT_LAST_PRIMARY_KEY), 0));
		// Office supports 2FA and push: both are unlocked on the toolbar
		assertEquals(View.VISIBLE, phone.top().findViewById(ViewIds.pushButton).getVisibility());
		assertTrue(phone.tap("tfaButton").top() instanceof TFAListActivity);
		// the push server has the site for this phone
		for (int i = 0; i < 100 && push.sites(AppConfig.INSTANCE.getDeviceId()).isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals("Office", push.sites(AppConfig.INSTANCE.getDeviceId()).get("1").get("siteName").getAsString());
		push.stop();
	}

	@Test
	public void aPasswordTypedAgainAfterAWrongOneIsHashedToo() throws Exception {
		Phone phone = new Phone().start(Phone.launcher());
		phone.tap("addFloatingButton").tap("Address");
		phone.type("siteAddAddressEditText", "127.0.0.1").type("siteAddPortEditText", "9001").tap("Next");
		phone.type("siteAddIdEditText", "admin").type("siteAddPasswordEditText", "wrong").tap("Next");
		phone.type("siteAddPasswordEditText", "admin123").tap("Next");

		assertTrue(phone.texts().toString(), phone.texts().contains("[Office]"));
		// Office takes hashed passwords: the second try is sent hashed as the first was
		assertTrue(DeviceRepository.emptyDevice.passwordEncrypted);
	}
}
