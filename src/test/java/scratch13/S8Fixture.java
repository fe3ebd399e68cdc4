package scratch13;

import org.junit.Test;
import org.junit.runner.RunWith;
import start.Phone;
import start.PhoneRunner;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(PhoneRunner.class)
public class S8Fixture {
	@Test
	public void fixture() throws Exception {
		org.json.JSONArray all = new org.json.JSONArray(new String(Files.readAllBytes(new File("stubs/sites/RAS5_SITE.json").toPath())));
		org.json.JSONArray two = new org.json.JSONArray().put(all.get(0)).put(all.get(1));
		Files.write(new File(Phone.app().getFilesDir(), "RAS5_SITE.json").toPath(), two.toString().getBytes());
		Phone phone = new Phone();
		phone.start(Phone.launcher());
		phone.tap("settingButton");
		U.scroll(phone, "Export settings");
		U.tap(phone, "Export settings");
		phone.type("dialogInputText", "secret");
		U.tap(phone, "OK");
		File dir = Phone.app().getExternalFilesDirs(android.os.Environment.DIRECTORY_DOCUMENTS)[0];
		File f = new File(dir, "SiteData/SiteData.rm5data");
		Files.copy(f.toPath(), new File("/tmp/SiteData.rm5data").toPath(), StandardCopyOption.REPLACE_EXISTING);
		String enc = com.zennenor.android.redx.util.RjUtil.getInstance().encryptByAES256("admin123", "RASOffice");
		Files.write(new File("/tmp/old.rm3data").toPath(), ("{\"KEY_Version\": \"3000\", \"KEY_DvrnsAddress\": \"127.0.0.1\", \"KEY_DvrnsPort\": 9003,\n \"KEY_SiteList\": [{\"KEY_SiteName\": \"Office\", \"KEY_SitePassword\": \"" + enc + "\", \"KEY_SiteUseDvrns\": false, \"KEY_SiteUserId\": \"admin\",\n  \"KEY_SiteAdminPort\": 9001, \"KEY_SiteWatchPort\": 9001, \"KEY_SiteSearchPort\": 9001, \"KEY_SiteAudioPort\": 9001, \"KEY_SiteProductInfo\": \"SiteInfo_ProductInfo_NVR\",\n  \"KEY_SiteIsFavorite\": false, \"KEY_SiteUseUnityPort\": true, \"KEY_SiteAddress\": \"127.0.0.1\"}],\n \"KEY_TFADeviceList\": [\"Office\"], \"KEY_PushDeviceList\": []}\n").getBytes());
		System.out.println("FIXTURE " + new String(Files.readAllBytes(f.toPath())).length());
	}
}
