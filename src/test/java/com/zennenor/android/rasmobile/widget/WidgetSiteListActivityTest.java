/*
 * Starts the widget configuration intent for widget id 7 against a site file that holds a service
 * site and a changed Shop password. Choosing Office and then Lobby must store the site and camera
 * in WIDGET_PREFS7 and return RESULT_OK with the widget id. Choosing Shop, whose recorder refuses,
 * must keep the site list open and store no camera. When the app password is on, PasswordActivity
 * comes first and the list follows the right passcode.
 */
package com.zennenor.android.rasmobile.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zennenor.android.rasmobile.password.PasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import app.ras.settings.AppConfig;
import start.Phone;
import start.PhoneRunner;

/** The home screen's widget setup: a site (not a service site), then one of its active cameras. */
@RunWith(PhoneRunner.class)
public class WidgetSiteListActivityTest {
	/**
	 * Phone.start sets the package and class on the intent it is given, so each test passes a
	 * fresh copy of this shared intent.
	 */
	private static final Intent HOST = new Intent("android.appwidget.action.APPWIDGET_CONFIGURE").putExtra("appWidgetId", 7);

	@Before
	public void sites() throws Exception {
		// Office, Shop (its stored password is no longer the recorder's) and the service site INEX
		String sites = new String(Files.readAllBytes(Paths.get("stubs/sites-service/RAS5_SITE.json")))
				.replace("\"userPassword\": \"shop\"", "\"userPassword\": \"shop-old\"");
		// Overwrites any site file from an earlier test.
		Files.write(new File(Phone.app().getFilesDir(), "RAS5_SITE.json").toPath(), sites.getBytes());
		// Off by default, so only appPasswordComesFirst meets the password screen.
		AppConfig.INSTANCE.getSettings().passwordEnabled = false;
	}

	@Test
	public void siteThenCameraAreStoredAndTheIdReturned() throws Exception {
		Phone phone = new Phone().start(new Intent(HOST));
		// Kept so its result can be read after it finishes and leaves the stack.
		Activity siteList = phone.top();
		assertTrue(phone.texts().containsAll(Arrays.asList("Office", "Shop")));
		// The service site is not offered for a widget.
		assertFalse(phone.texts().contains("INEX"));

		phone.tap("Office");
		// subList(2, …) skips the screen's first two texts; only three cameras follow.
		assertEquals(Arrays.asList("Entrance", "Lobby", "Roof"), phone.texts().subList(2, phone.texts().size()));
		phone.tap("Lobby");

		// The preferences file name ends in the widget id, 7; mode 0 is private.
		SharedPreferences prefs = Phone.app().getSharedPreferences("WIDGET_PREFS7", 0);
		// -1 as the default makes a missing key fail rather than pass.
		assertEquals(1, prefs.getInt("WIDGET_PREFS_SITE_PRIMARY_KEY", -1));
		// Lobby, second in the list counting from 0, is stored as 1.
		assertEquals(1, prefs.getInt("WIDGET_PREFS_CAMERA_CHANNEL", -1));
		assertEquals("Lobby", prefs.getString("WIDGET_PREFS_CAMERA_TITLE", null));
		// The result is set on the site list, the activity the configure intent started.
		assertEquals(Activity.RESULT_OK, shadowOf(siteList).getResultCode());
		assertEquals(7, shadowOf(siteList).getResultIntent().getIntExtra("appWidgetId", 0));
	}

	@Test
	public void refusingRecorderLeavesTheSiteList() throws Exception {
		// Shop's stored password, "shop-old", no longer matches its recorder.
		Phone phone = new Phone().start(new Intent(HOST)).tap("Shop");

		assertTrue(phone.top() instanceof WidgetSiteListActivity);
		assertFalse(phone.top().isFinishing());
		// No camera key at all means the choice was never stored.
		assertFalse(Phone.app().getSharedPreferences("WIDGET_PREFS7", 0).contains("WIDGET_PREFS_CAMERA_CHANNEL"));
	}

	@Test
	public void appPasswordComesFirst() throws Exception {
		// Turned on after @Before, so only this test needs the passcode.
		AppConfig.INSTANCE.getSettings().passwordEnabled = true;
		AppConfig.INSTANCE.getSettings().password = "1234";
		Phone phone = new Phone().start(new Intent(HOST));
		assertTrue(phone.top() instanceof PasswordActivity);

		// type only sets the text; settle then lets the passcode screen move on to the site list.
		phone.type("passcodeEditText", "1234").settle();
		assertTrue(phone.top() instanceof WidgetSiteListActivity);
	}
}
