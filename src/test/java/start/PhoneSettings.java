package start;

import android.provider.Settings;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/** The settings a phone has before any app starts: its ANDROID_ID. */
public class PhoneSettings implements TestEnvironmentLifecyclePlugin {
	@Override
	public void onSetupApplicationState() {
		// This is a fixed value, so every run starts with the same ANDROID_ID.
		Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5f3c9a1e2b7d4c60");
	}
}
