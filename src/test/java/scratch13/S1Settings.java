package scratch13;

import org.junit.Test;
import org.junit.runner.RunWith;
import start.Phone;
import start.PhoneRunner;
import androidx.preference.PreferenceManager;

@RunWith(PhoneRunner.class)
public class S1Settings {
	@Test
	public void settings() throws Exception {
		U.seed();
		Phone phone = new Phone();
		phone.print = true;
		phone.start(Phone.launcher());
		phone.tap("settingButton");
		U.tap(phone, "FEN server address");
		U.tap(phone, "Enter manually");
		U.show(phone, "fen manual dialog");
		phone.type("dialogInputText", "10.1.2.3");
		U.tap(phone, "OK");
		U.show(phone, "after fen manual");
		U.tap(phone, "Low data mode");
		U.tap(phone, "Stream priority");
		U.tap(phone, "Sub stream first");
		U.tap(phone, "Auto disconnect");
		U.tap(phone, "1 minute");
		U.show(phone, "after auto");
		U.scroll(phone, "Receive push notifications");
		U.tap(phone, "Receive push notifications");
		U.scroll(phone, "Push server address");
		U.tap(phone, "Push server address");
		U.show(phone, "push list");
		U.tap(phone, "Enter manually");
		phone.type("dialogInputText", "10.9.9.9");
		U.tap(phone, "OK");
		U.show(phone, "after push manual");
		System.out.println("PUSH SERVICE " + app.push.api.PushApi.service);
		U.scroll(phone, "Copyright");
		U.scroll(phone, "Version");
		U.tap(phone, "Version");
		U.scroll(phone, "Copyright");
		for (int i = 0; i < 3; i++) U.tap(phone, "Build");
		for (int i = 0; i < 5; i++) U.tap(phone, "Copyright");
		U.tap(phone, "Version");
		U.scroll(phone, "Development options");
		U.show(phone, "dev visible?");
		U.tap(phone, "Development options");
		U.show(phone, "dev page");
		U.tap(phone, "NAT type");
		U.show(phone, "nat");
		U.tap(phone, "Add sites without scanning");
		U.tap(phone, "ICM server address");
		U.show(phone, "icm dialog");
		((android.widget.EditText) Phone.dialog().findViewById(android.R.id.edit)).setText("");
		U.tap(phone, "OK");
		U.show(phone, "icm blank");
		U.tap(phone, "commonTopBackLayout");
		U.show(phone, "back from dev");
		U.scroll(phone, "Open source licenses");
		U.tap(phone, "Open source licenses");
		U.show(phone, "license");
		android.webkit.WebView wv = phone.top().findViewById(com.zennenor.android.inexmobileplus.R.id.settingLicenseWebView);
		System.out.println("WEBVIEW URL " + (wv == null ? null : org.robolectric.Shadows.shadowOf(wv).getLastLoadedUrl()));
		phone.back();
		U.scroll(phone, "End user license agreement");
		U.tap(phone, "End user license agreement");
		wv = phone.top().findViewById(com.zennenor.android.inexmobileplus.R.id.settingLicenseWebView);
		System.out.println("WEBVIEW URL " + (wv == null ? null : org.robolectric.Shadows.shadowOf(wv).getLastLoadedUrl()));
		phone.back();
		U.show(phone, "end");
		System.out.println("PREFS " + PreferenceManager.getDefaultSharedPreferences(Phone.app()).getAll());
	}
}
