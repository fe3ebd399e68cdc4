package scratch13;

import android.content.Intent;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import start.Phone;
import start.PhoneRunner;
import java.io.File;
import java.nio.file.Files;
import com.zennenor.android.redx.util.RjUtil;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PhoneRunner.class)
public class S7Import {
	@Test
	public void imports() throws Exception {
		Phone phone = new Phone();
		phone.print = true;
		phone.start(Phone.launcher());
		U.show(phone, "fresh");
		File pc = new File(Phone.app().getCacheDir(), "sites.dat");
		Files.write(pc.toPath(), ("{\nIDIS.G2C.DeviceInformationFile: 1,\n\"password\": \"pcpass\",\n\"devices\": [{\"name\": \"Office\", \"address\": \"127.0.0.1\", \"addressType\": \"ADDRESS_TYPE_IPV4\", \"userId\": \"admin\", \"userPw\": \"admin123\", \"portWatch\": 9001, \"portAdmin\": 9001, \"portSearch\": 9001, \"portAudio\": 9001, \"isSupport2FA\": true}, {\"name\": \"Shop\", \"address\": \"127.0.0.1\", \"userId\": \"staff\", \"userPw\": \"shop\", \"portWatch\": 9012, \"portAdmin\": 9011}]\n}\n").getBytes());
		phone.tap("settingButton");
		U.scroll(phone, "Import settings");
		U.tap(phone, "Import settings");
		shadowOf(phone.top()).receiveResult(Intent.createChooser(new Intent().setType("*/*").setAction(Intent.ACTION_GET_CONTENT), "x"), -1, new Intent().setData(Uri.fromFile(pc)));
		phone.settle();
		U.show(phone, "pc pw");
		phone.type("dialogInputText", "nope");
		U.tap(phone, "OK");
		U.show(phone, "pc wrong");
		phone.type("dialogInputText", "pcpass");
		U.tap(phone, "OK");
		U.show(phone, "pc select");
		U.tap(phone, "OK");
		U.show(phone, "pc done");
		for (app.ras.device.DeviceEntry d : app.ras.device.DeviceRepository.devices) System.out.println("  SITE " + d.name + " " + d.userPassword + " tfa=" + d.supportTwoFactorAuth);
		String enc = RjUtil.getInstance().encryptByAES256("admin123", "RASOffice");
		String rm3 = "{\"KEY_Version\": \"3000\", \"KEY_DvrnsAddress\": \"127.0.0.1\", \"KEY_DvrnsPort\": 9003, \"KEY_SiteList\": [{\"KEY_SiteName\": \"Office\", \"KEY_SitePassword\": \"" + enc + "\", \"KEY_SiteUseDvrns\": false, \"KEY_SiteUserId\": \"admin\", \"KEY_SiteAdminPort\": 9001, \"KEY_SiteWatchPort\": 9001, \"KEY_SiteSearchPort\": 9001, \"KEY_SiteAudioPort\": 9001, \"KEY_SiteProductInfo\": \"SiteInfo_ProductInfo_NVR\", \"KEY_SiteIsFavorite\": false, \"KEY_SiteUseUnityPort\": true, \"KEY_SiteAddress\": \"127.0.0.1\"}], \"KEY_TFADeviceList\": [\"Office\"], \"KEY_PushDeviceList\": []}";
		File rm3f = new File(Phone.app().getCacheDir(), "old.dat");
		Files.write(rm3f.toPath(), rm3.getBytes());
		U.tap(phone, "Import settings");
		shadowOf(phone.top()).receiveResult(Intent.createChooser(new Intent().setType("*/*").setAction(Intent.ACTION_GET_CONTENT), "x"), -1, new Intent().setData(Uri.fromFile(rm3f)));
		phone.settle();
		U.show(phone, "rm3 select");
		U.tap(phone, "OK");
		U.show(phone, "rm3 done");
		for (app.ras.device.DeviceEntry d : app.ras.device.DeviceRepository.devices) System.out.println("  SITE " + d.name + " " + d.userPassword + " tfa=" + d.supportTwoFactorAuth);
		// migration from the older app (MainActivity's intent)
		Phone mig = new Phone(); mig.print = true;
		mig.start(new Intent(Phone.app(), com.zennenor.android.rasmobile.setting.SettingActivity.class).setType(app.settings.AppSettings.getOldMimeType()).putExtra("MIGRATION_DATA", rm3));
		U.show(mig, "migration");
		U.tap(mig, "OK");
		U.show(mig, "migration done");
		for (app.ras.device.DeviceEntry d : app.ras.device.DeviceRepository.devices) System.out.println("  SITE " + d.name + " " + d.userPassword);
		File bad = new File(Phone.app().getCacheDir(), "bad.txt");
		Files.write(bad.toPath(), "hello".getBytes());
		U.tap(phone, "Import settings");
		shadowOf(phone.top()).receiveResult(Intent.createChooser(new Intent().setType("*/*").setAction(Intent.ACTION_GET_CONTENT), "x"), -1, new Intent().setData(Uri.fromFile(bad)));
		phone.settle();
		U.show(phone, "bad");
	}
}
