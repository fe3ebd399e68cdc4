package scratch13;

import org.junit.Test;
import org.junit.runner.RunWith;
import start.Phone;
import start.PhoneRunner;
import java.io.File;
import java.nio.file.Files;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PhoneRunner.class)
public class S3bLock {
	@Test
	public void lock() throws Exception {
		U.seed();
		app.ras.settings.AppConfig.INSTANCE.getSettings().passwordEnabled = true;
		app.ras.settings.AppConfig.INSTANCE.getSettings().fingerprintEnabled = false;
		app.ras.settings.AppConfig.INSTANCE.getSettings().password = "1234";
		app.ras.settings.AppConfig.INSTANCE.save();
		shadowOf(Phone.app()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO);
		Phone phone = new Phone();
		phone.print = true;
		phone.start(Phone.launcher());
		U.show(phone, "lock");
		phone.type("passcodeEditText", "9999");
		phone.settle();
		U.show(phone, "wrong");
		phone.type("passcodeEditText", "1234");
		phone.settle();
		U.show(phone, "right");
	}
}
