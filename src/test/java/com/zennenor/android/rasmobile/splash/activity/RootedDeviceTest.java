package com.zennenor.android.rasmobile.splash.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import start.Phone;
import start.PhoneRunner;

/** On a phone where su runs (the pom's rooted execution) the splash shows only its dialog. */
@RunWith(PhoneRunner.class)
public class RootedDeviceTest {
	@Test
	public void rootedPhoneGetsOnlyTheDialog() throws Exception {
		Phone phone = new Phone().start(Phone.launcher());

		assertTrue(phone.top() instanceof SplashActivity);
		// texts() lists the message, then the button as <OK>. The exact string proves nothing else
		// is on screen.
		assertEquals("[RAS Mobile cannot run on a rooted device., <OK>]", phone.texts().toString());
		phone.tap("OK");
		// the app closes without opening the site list
		assertNull(phone.top());
	}
}
