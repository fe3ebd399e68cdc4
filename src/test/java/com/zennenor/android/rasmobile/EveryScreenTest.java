/*
 * Opens each activity of the app in turn from an intent built with the extras and flags its
 * callers use, and checks that each one reaches the top with something in its content view. The
 * sample site list is copied in first, and widget 7 is tied to site primary key 1 in its
 * preferences, so screens that look up a site or a widget find one. Intents run in the order they
 * are listed, each on a fresh Phone. Before each start, site 1 is selected in ConnectionSession,
 * and two screens get static fields set that they read. A failing screen is named by its map key
 * in the assertion message.
 */
package com.zennenor.android.rasmobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.zennenor.android.rasmobile.add.SiteAddActivity;
import com.zennenor.android.rasmobile.add.barcode.CustomBarcodeCaptureActivity;
import com.zennenor.android.rasmobile.live.LiveActivity;
import com.zennenor.android.rasmobile.main.detail.SiteDetailActivity;
import com.zennenor.android.rasmobile.main.list.MainActivity;
import com.zennenor.android.rasmobile.main.listedit.ListEditActivity;
import com.zennenor.android.rasmobile.password.PasswordActivity;
import com.zennenor.android.rasmobile.play.EventSearchActivity;
import com.zennenor.android.rasmobile.play.EventSearchListActivity;
import com.zennenor.android.rasmobile.play.GotoActivity;
import com.zennenor.android.rasmobile.play.PlayActivity;
import com.zennenor.android.rasmobile.push.PushListActivity;
import com.zennenor.android.rasmobile.setting.SettingActivity;
import com.zennenor.android.rasmobile.setting.pages.SettingEULAActivity;
import com.zennenor.android.rasmobile.setting.pages.SettingLicenseActivity;
import com.zennenor.android.rasmobile.splash.activity.SplashActivity;
import com.zennenor.android.rasmobile.tfa.TFAListActivity;
import com.zennenor.android.rasmobile.transition.TransitionActivity;
import com.zennenor.android.rasmobile.widget.WidgetCameraListActivity;

import com.zennenor.android.redx.rp.RpStruct;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import app.ras.mobile.core.icm.IcmMainActivity;
import app.session.ConnectionSession;
import start.Phone;
import start.PhoneRunner;

/** Each activity of the manifest opens from an intent with the extras its callers put in. */
@RunWith(PhoneRunner.class)
public class EveryScreenTest {
	/**
	 * Builds an explicit intent on the app's context; callers chain extras and flags onto the
	 * returned intent.
	 */
	private static Intent to(Class<? extends Activity> screen) {
		return new Intent(Phone.app(), screen);
	}

	@Test
	public void eachActivityOpensFromItsCallersIntent() throws Exception {
		// REPLACE_EXISTING lets the copy overwrite a site file already in the files directory
		// instead of throwing.
		Files.copy(new File("stubs/sites/RAS5_SITE.json").toPath(), new File(Phone.app().getFilesDir(), "RAS5_SITE.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// the site the widget's site list stored for widget 7
		Phone.app().getSharedPreferences("WIDGET_PREFS7", 0).edit().putInt("WIDGET_PREFS_SITE_PRIMARY_KEY", 1).commit();
		// The LinkedHashMap keeps the listed order, so screens start in the order written and a
		// failure comes at the same point on each run.
		Map<String, Intent> intents = new LinkedHashMap<>();
		intents.put("splash", Phone.launcher());
		intents.put("main", to(MainActivity.class).putExtra("MAIN_TYPE", "normal"));
		intents.put("icm", to(IcmMainActivity.class).putExtra("MAIN_TYPE", "normal"));
		intents.put("add", to(SiteAddActivity.class).putExtra("ADD_TYPE", "address"));
		intents.put("add fen", to(SiteAddActivity.class).putExtra("ADD_TYPE", "fen"));
		// Unlike address and fen, the qr add type also gets the address, account id and port as
		// extras, the port as an int.
		intents.put("add qr", to(SiteAddActivity.class).putExtra("ADD_TYPE", "qr").putExtra("ADD_ADDRESS", "127.0.0.1").putExtra("ADD_ACCOUNT_ID", "admin").putExtra("ADD_PORT", 9001));
		intents.put("qr scan", to(CustomBarcodeCaptureActivity.class).setAction("com.google.zxing.client.android.SCAN").putExtra("SCAN_FORMATS", "QR_CODE"));
		intents.put("list edit", to(ListEditActivity.class));
		intents.put("site detail", to(SiteDetailActivity.class));
		intents.put("live", to(LiveActivity.class));
		intents.put("play", to(PlayActivity.class));
		// Goto and event search get the current time in milliseconds as the last frame time.
		intents.put("goto", to(GotoActivity.class).putExtra("LAST_FRAME_DATETIME", System.currentTimeMillis()));
		intents.put("event search", to(EventSearchActivity.class).putExtra("LAST_FRAME_DATETIME", System.currentTimeMillis()));
		intents.put("event list", to(EventSearchListActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		intents.put("transition", to(TransitionActivity.class).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
		intents.put("push list", to(PushListActivity.class).putExtra("PUSH_LIST_SITE_KEY", 1));
		intents.put("settings", to(SettingActivity.class));
		intents.put("licence", to(SettingLicenseActivity.class));
		intents.put("eula", to(SettingEULAActivity.class));
		intents.put("password", to(PasswordActivity.class));
		intents.put("2fa", to(TFAListActivity.class));
		// The widget site list is started by the platform's configure action rather than by class.
		// It and the widget camera list use widget id 7, whose site was stored above.
		intents.put("widget sites", new Intent("android.appwidget.action.APPWIDGET_CONFIGURE").putExtra("appWidgetId", 7));
		intents.put("widget cameras", to(WidgetCameraListActivity.class).putExtra("appWidgetId", 7));
		for (Map.Entry<String, Intent> entry : intents.entrySet()) {
			// Selecting site 1 inside the loop gives every screen the same device, whatever the
			// screens before it did.
			ConnectionSession.selectRegisteredDevice(1);
			if (entry.getKey().equals("event list")) {
				// The event list screen gets one event, index 0, in EventSearchActivity's static
				// list before it starts.
				EventSearchActivity.eventList.add(RpStruct.Event.newBuilder().setIndex(0).build());
			}
			if (entry.getKey().equals("transition")) {
				// TransitionActivity reads its static transition type; it is set to go to live
				// view before that screen starts.
				TransitionActivity.transitionType = TransitionActivity.TransitionType.TRANSITION_TYPE_TO_LIVE;
			}
			Activity screen = new Phone().start(entry.getValue()).top();
			assertNotNull(entry.getKey(), screen);
			ViewGroup content = screen.findViewById(android.R.id.content);
			// A screen that starts but attaches no views to the content frame fails here, named by
			// its key.
			assertTrue(entry.getKey(), content.getChildCount() > 0);
		}
	}
}
