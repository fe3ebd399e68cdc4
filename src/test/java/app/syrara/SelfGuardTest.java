package app.syrara;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import start.Phone;
import start.PhoneRunner;

@RunWith(PhoneRunner.class)
public class SelfGuardTest {
	@Test
	public void explore() throws Exception {
		Files.copy(new File("stubs/sites/RAS5_SITE.json").toPath(), new File(Phone.app().getFilesDir(), "RAS5_SITE.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
		Phone phone = new Phone();
		phone.print = true;
		phone.start(Phone.launcher());
		for (int i = 0; i < 100; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("AFTER SCAN " + phone.texts());
		phone.tap("Self-guard");
		for (int i = 0; i < 100; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("PANEL " + phone.texts() + " toasts " + phone.toastTexts);
	}
}
