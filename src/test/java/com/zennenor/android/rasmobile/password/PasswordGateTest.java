package com.zennenor.android.rasmobile.password;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.zennenor.android.rasmobile.main.list.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.ras.settings.AppConfig;
import start.Phone;
import start.PhoneRunner;

/** With the app password on, the splash opens the site list only after the password is typed. */
@RunWith(PhoneRunner.class)
public class PasswordGateTest {
	@Test
	public void siteListOpensAfterThePassword() throws Exception {
		AppConfig.INSTANCE.getSettings().passwordEnabled = true;
		AppConfig.INSTANCE.getSettings().password = "2580";
		// Saved before the app starts, so the splash finds the password on.
		AppConfig.INSTANCE.save();
		// a password is set in an app that has had its permissions granted
		shadowOf(Phone.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
		Phone phone = new Phone().start(Phone.launcher());
		assertTrue(phone.top() instanceof PasswordActivity);

		// A wrong code keeps the password screen on top; only "2580" lets the list open.
		phone.type("passcodeEditText", "1111").settle();
		assertTrue(phone.top() instanceof PasswordActivity);
		phone.type("passcodeEditText", "2580").settle();
		assertTrue(phone.top() instanceof MainActivity);
	}

	@Test
	public void thePasswordIsAskedAfterThePermissionDialogToo() throws Exception {
		AppConfig.INSTANCE.getSettings().passwordEnabled = true;
		AppConfig.INSTANCE.getSettings().password = "2580";
		AppConfig.INSTANCE.save();
		// No permissions are granted here, so the splash goes through the permission dialog, and
		// the password screen must still follow.
		Phone phone = new Phone().start(Phone.launcher());
		assertTrue(phone.top() instanceof PasswordActivity);
	}
}
