package app.ras.mobile.core.icm;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zennenor.android.rasmobile.main.inex.INEXServiceActivity;
import com.zennenor.android.rasmobile.main.list.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;

import start.Phone;
import start.PhoneRunner;

/** The ICM main screen as the splash of an ICM build opens it (app_is_icm is fixed at build time). */
@RunWith(PhoneRunner.class)
public class IcmMainActivityTest {
	@Test
	public void icmMainOpensTheSiteListWithTheSplashsRouting() throws Exception {
		// Copied before the launch; "Office" below comes from this file.
		Files.copy(new File("stubs/sites-service/RAS5_SITE.json").toPath(), new File(Phone.app().getFilesDir(), "RAS5_SITE.json").toPath());
		// "normal" routes to the site list.
		Phone phone = new Phone().start(new Intent(Phone.app(), IcmMainActivity.class).putExtra("MAIN_TYPE", "normal"));
		assertTrue(phone.top() instanceof MainActivity);
		assertTrue(phone.texts().contains("Office"));

		// a push's routing goes on: the service site's screen
		phone.start(new Intent(Phone.app(), IcmMainActivity.class).putExtra("MAIN_TYPE", "push_inex")
				.putExtra("INEX_CONNECT_PRIMARY_KEY", 4).putExtra("INEX_ACTION_ACK_EVENT_KEY", "2"));
		// A push_inex with a site key routes to that site's service screen.
		assertTrue(phone.top() instanceof INEXServiceActivity);
	}
}
