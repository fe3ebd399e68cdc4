package scratch13;

import org.junit.Test;
import org.junit.runner.RunWith;
import start.Phone;
import start.PhoneRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;

@RunWith(PhoneRunner.class)
public class S3Password {
	@Test
	public void password() throws Exception {
		U.seed();
		Phone phone = new Phone();
		phone.print = true;
		phone.start(Phone.launcher());
		phone.tap("settingButton");
		U.scroll(phone, "Password");
		U.tap(phone, "Password");
		U.tap(phone, "Password lock");
		phone.type("dialogInputText", "1234");
		U.tap(phone, "OK");
		phone.type("dialogInputText", "1234");
		U.tap(phone, "OK");
		U.show(phone, "enabled");
		U.tap(phone, "Unlock with fingerprint");
		U.show(phone, "fingerprint prompt " + ShadowBiometricPrompt.getCurrentPrompt());
		ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
		phone.settle();
		U.show(phone, "fingerprint ok; enabled=" + app.ras.settings.AppConfig.INSTANCE.getSettings().fingerprintEnabled);
		U.tap(phone, "Change password");
		phone.type("dialogInputText", "0000");
		U.tap(phone, "OK");
		U.show(phone, "change wrong current");
		phone.type("dialogInputText", "1234");
		U.tap(phone, "OK");
		U.show(phone, "new");
		phone.type("dialogInputText", "5678");
		U.tap(phone, "OK");
		phone.type("dialogInputText", "5678");
		U.tap(phone, "OK");
		U.show(phone, "changed pw=" + app.ras.settings.AppConfig.INSTANCE.getSettings().password);
		U.tap(phone, "Password lock");
		phone.type("dialogInputText", "1234");
		U.tap(phone, "OK");
		U.show(phone, "disable wrong");
		phone.type("dialogInputText", "5678");
		U.tap(phone, "OK");
		U.show(phone, "disabled " + app.ras.settings.AppConfig.INSTANCE.getSettings().passwordEnabled);
		System.out.println("SETTINGS " + new String(java.nio.file.Files.readAllBytes(new java.io.File(Phone.app().getFilesDir(), "RAS5_SETTINGS.json").toPath())));
	}
}
