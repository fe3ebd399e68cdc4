package scratch13;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import start.Phone;
import start.PhoneRunner;
import java.io.File;
import java.nio.file.Files;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PhoneRunner.class)
public class S2Export {
	@Test
	public void export() throws Exception {
		U.seed();
		// a mail app on the phone
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.example.mail";
		mail.activityInfo.name = "com.example.mail.Compose";
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		shadowOf(Phone.app().getPackageManager()).addResolveInfoForIntent(send, mail);
		Phone phone = new Phone();
		phone.print = true;
		phone.start(Phone.launcher());
		phone.tap("settingButton");
		U.scroll(phone, "Export settings");
		U.tap(phone, "Export settings");
		U.tap(phone, "OK");
		U.show(phone, "blank pw export");
		phone.type("dialogInputText", "secret");
		U.tap(phone, "OK");
		U.show(phone, "after export");
		File dir = Phone.app().getExternalFilesDirs(android.os.Environment.DIRECTORY_DOCUMENTS)[0];
		File f = new File(dir, "SiteData/SiteData.rm5data");
		System.out.println("EXPORT FILE " + f + " exists=" + f.exists());
		// import it back: picked through the system picker
		U.scroll(phone, "Import settings");
		U.tap(phone, "Import settings");
		shadowOf(phone.top()).receiveResult(Intent.createChooser(new Intent().setType("*/*").setAction(Intent.ACTION_GET_CONTENT), "x"), -1, new Intent().setData(Uri.fromFile(f)));
		phone.settle();
		U.show(phone, "password dialog");
		phone.type("dialogInputText", "wrong");
		U.tap(phone, "OK");
		U.show(phone, "after wrong");
		phone.type("dialogInputText", "secret");
		U.tap(phone, "OK");
		U.show(phone, "device select");
		Phone.dialog().findViewById(com.zennenor.android.inexmobileplus.R.id.deviceSelectSearchEditText).requestFocus();
		phone.type("deviceSelectSearchEditText", "Sho");
		Thread.sleep(300); phone.settle();
		U.show(phone, "search");
		U.tap(phone, "deviceSelectAllCheckbox");
		U.show(phone, "select all off");
		U.tap(phone, "deviceSelectAllCheckbox");
		U.tap(phone, "OK");
		U.show(phone, "after import");
		System.out.println("SITES " + app.ras.device.DeviceRepository.devices.size());
		for (app.ras.device.DeviceEntry d : app.ras.device.DeviceRepository.devices) System.out.println("  SITE " + d.name + " " + d.primaryKey);
		// shared by another app
		Phone share = new Phone(); share.print = true;
		share.start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f)).putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://com.example.mail")));
		U.show(share, "shared pw dialog");
		share.type("dialogInputText", "secret");
		U.tap(share, "OK");
		U.show(share, "shared select");
		U.tap(share, "OK");
		U.show(share, "shared done");
		System.out.println("SITES " + app.ras.device.DeviceRepository.devices.size());
		Phone own = new Phone(); own.print = true;
		own.start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f)).putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + Phone.app().getPackageName())));
		U.show(own, "own share");
	}
}
