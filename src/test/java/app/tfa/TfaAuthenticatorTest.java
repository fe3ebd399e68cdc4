/*
 * Runs 2FA registration and verification for site 1, once through the site list's toolbar screen
 * and once by calling TfaAuthenticator directly. Each test first writes the sample site list into
 * the app's files directory, before the app starts. After each UI step, the stored dirty flag of
 * site 1 is read back from DeviceRepository. The direct case resets the recorder data in a finally
 * block, so later cases start from the same state.
 */
package app.tfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.rasmobile.setting.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import app.ras.device.DeviceEntryListType;
import app.ras.device.DeviceRepository;
import start.Phone;
import start.PhoneRunner;
import stub.redx.Recorders;

/** 2FA from the site list's toolbar: Office (2FA, at most two phones) against the recorder stand-in. */
@RunWith(PhoneRunner.class)
public class TfaAuthenticatorTest {
	@Test
	public void refusedVerificationThenRegisterVerifyAndUnregister() throws Exception {
		// this phone still counts as registered with Office, which doesn't know it
		String sites = new String(Files.readAllBytes(Paths.get("stubs/sites/RAS5_SITE.json")))
				.replace("\"supportTwoFactorAuth\": true,", "\"supportTwoFactorAuth\": true, \"isDirty\": true,");
		// The replace only takes effect if the sample file holds that exact text, with one space
		// after the colon; otherwise the site is written unchanged and the first Verify is not
		// refused.
		Files.write(new File(Phone.app().getFilesDir(), "RAS5_SITE.json").toPath(), sites.getBytes());
		PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit()
				.putBoolean(Phone.app().getString(R.string.RK_SETTING_BOOL_UNLOCK_TFA_FUNCTION), true).commit();
		Phone phone = new Phone().start(Phone.launcher()).tap("tfaButton");

		phone.tap("Verify");
		// A refused verify puts the screen back to Register, shows the not-registered toast and
		// clears the stored dirty flag.
		Screens.waitFor(phone, () -> phone.texts().contains("<Register>"));
		assertTrue(phone.toastTexts.contains(Phone.app().getString(R.string.RS_TFA_VERIFY_FAIL_NOT_REGISTERED_DEVICE)));
		assertFalse(DeviceRepository.INSTANCE.findByPrimaryKey(1).isDirty);

		phone.tap("Register");
		// Register first shows a warning that must be confirmed with OK; the dirty flag is set
		// only once the screen shows Verify again.
		assertTrue(phone.texts().contains(Phone.app().getString(R.string.RS_TFA_WARNING_DESCRIPTION)));
		phone.tap("OK");
		Screens.waitFor(phone, () -> phone.texts().contains("<Verify>"));
		assertTrue(DeviceRepository.INSTANCE.findByPrimaryKey(1).isDirty);

		// The toast count is taken before this verify, so the check below proves a successful
		// verify adds no toast.
		int toasts = phone.toastTexts.size();
		phone.tap("Verify");
		Screens.waitFor(phone, () -> !phone.texts().contains("<Cancel>"));
		assertTrue(phone.texts().contains("<Verify>"));
		assertTrue(phone.toastTexts.size() == toasts);

		phone.tap("tfaEtcButton");
		Screens.tapRow(phone, "Unregister");
		phone.tap("OK");
		assertTrue(phone.texts().contains("<Register>"));
		assertFalse(DeviceRepository.INSTANCE.findByPrimaryKey(1).isDirty);
	}

	@Test
	public void verifyingAnUnknownSiteAfterARegisteredOneFails() throws Exception {
		String sites = new String(Files.readAllBytes(Paths.get("stubs/sites/RAS5_SITE.json")));
		Files.write(new File(Phone.app().getFilesDir(), "RAS5_SITE.json").toPath(), sites.getBytes());
		DeviceRepository.devices = new Gson().fromJson(sites, new DeviceEntryListType().getType());
		new Phone().start(Phone.launcher());
		List<String> results = new ArrayList<>();
		TfaAuthenticator.TfaResultCallback callback = new TfaAuthenticator.TfaResultCallback() {
			@Override
			public void onRegistrationDone(int deviceIndex, boolean success, boolean dirty, String resultMessage) {
				results.add("register " + success);
			}

			@Override
			public void onVerificationDone(int deviceIndex, boolean success, boolean dirty, String resultMessage) {
				results.add("verify " + success + " " + resultMessage);
			}
		};
		TfaAuthenticator authenticator = new TfaAuthenticator();
		try {
			// The request type and callback are set as fields before connect(1); the callback adds
			// "register true" when registration ends, and the wait polls for it.
			authenticator.requestType = TfaAuthenticator.TfaRequestType.TFA_REQUEST_TYPE_REGISTRATION;
			authenticator.callback = callback;
			authenticator.connect(1);
			Phone.waitFor(() -> !results.isEmpty());

			// Index 99 names no device in the list; the assertion follows without waiting, so the
			// failure callback with Disconnected has already run when startVerification returns.
			authenticator.startVerification(callback, 99);
			assertEquals("[register true, verify false Disconnected]", results.toString());
		} finally {
			// Office forgets this phone again, as the other case expects.
			Recorders.use(System.getProperty(Recorders.PROPERTY));
		}
	}
}
