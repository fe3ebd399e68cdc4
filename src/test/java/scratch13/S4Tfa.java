package scratch13;

import androidx.preference.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import start.Phone;
import start.PhoneRunner;
import java.io.File;
import java.nio.file.Files;
import app.ras.device.DeviceRepository;

@RunWith(PhoneRunner.class)
public class S4Tfa {
	@Test
	public void tfa() throws Exception {
		String sites = new String(Files.readAllBytes(new File("stubs/sites/RAS5_SITE.json").toPath())).replace("\"supportTwoFactorAuth\": true,", "\"supportTwoFactorAuth\": true, \"isDirty\": true,");
		Files.write(new File(Phone.app().getFilesDir(), "RAS5_SITE.json").toPath(), sites.getBytes());
		PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putBoolean(Phone.app().getString(com.zennenor.android.inexmobileplus.R.string.RK_SETTING_BOOL_UNLOCK_TFA_FUNCTION), true).commit();
		Phone phone = new Phone();
		phone.print = true;
		phone.start(Phone.launcher());
		phone.tap("tfaButton");
		U.show(phone, "tfa list");
		U.tap(phone, "tfaDeviceNameLayout");
		android.widget.EditText name = (android.widget.EditText) U.findEdit(Phone.dialog().getWindow().getDecorView());
		name.setText("Pixel of Ann");
		U.tap(phone, "OK");
		U.show(phone, "renamed " + app.ras.settings.AppConfig.INSTANCE.getSettings().deviceModel);
		phone.top().findViewById(com.zennenor.android.inexmobileplus.R.id.tfaDeviceListUpdateLayout).performClick();
		U.show(phone, "refresh running");
		phone.settle();
		U.show(phone, "after refresh");
		U.tap(phone, "Verify");
		U.waitFor(phone, () -> phone.texts().contains("<Register>"));
		U.show(phone, "after refused verify");
		U.tap(phone, "Register");
		U.tap(phone, "OK");
		U.waitFor(phone, () -> phone.texts().contains("<Verify>"));
		U.show(phone, "after register dirty=" + DeviceRepository.INSTANCE.findByPrimaryKey(1).isDirty);
		U.tap(phone, "Verify");
		U.waitFor(phone, () -> !phone.texts().contains("<Cancel>"));
		U.show(phone, "after verify");
		U.tap(phone, "tfaEtcButton");
		U.tap(phone, "Unregister");
		U.show(phone, "unregister confirm");
		U.tap(phone, "OK");
		U.show(phone, "after unregister dirty=" + DeviceRepository.INSTANCE.findByPrimaryKey(1).isDirty);
	}
}
