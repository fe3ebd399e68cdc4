/*
 * Reads the protobuf Any messages that the app sent to the native-library stub, recorded in
 * NativeLibrary.received. The first test checks what creating the app sends: the startup message
 * and the device id. It also checks that the FEN startup follows only once an activity is
 * launched. The second test creates the app lazily, so a lifecycle callback can store a blank
 * dual-stream preference first. It then expects the priority config to be sent as "0".
 */
package com.zennenor.android.rasmobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;
import androidx.test.runner.lifecycle.ApplicationLifecycleCallback;
import androidx.test.runner.lifecycle.ApplicationLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.ApplicationStage;

import com.google.protobuf.Any;
import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.redx.rp.RpCore;
import com.zennenor.android.redx.rp.RpType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;
import java.util.stream.Collectors;

import start.Phone;
import start.PhoneRunner;
import stub.redx.NativeLibrary;

@RunWith(PhoneRunner.class)
public class AppTest {
	/**
	 * Type URLs take the form "Rp/RpCore.AppStartupMessage", the prefix being the one the messages
	 * were packed with.
	 */
	private static List<String> sent() {
		return NativeLibrary.received.stream().map(Any::getTypeUrl).collect(Collectors.toList());
	}

	@Test
	public void startUpSendsItsRequestsToTheRecorderSdkAndTheForegroundStartsFen() throws Exception {
		// The runner has already created the app before the test body, so the startup messages are
		// recorded by now.
		assertTrue(sent().contains("Rp/RpCore.AppStartupMessage"));
		String deviceId = null;
		// The loop keeps the last matching message, so a later device-id config wins over an
		// earlier one.
		for (Any request : NativeLibrary.received) {
			if (request.is(RpCore.SetConfigMessage.class)
					&& request.unpack(RpCore.SetConfigMessage.class).getKey() == RpType.ConfigKey.CONFIG_KEY_SET_DEVICE_ID) {
				deviceId = request.unpack(RpCore.SetConfigMessage.class).getValue();
			}
		}
		assertEquals(app.ras.settings.AppConfig.INSTANCE.getDeviceId(), deviceId);
		// Before any activity starts, the FEN startup must not have been sent.
		assertTrue(!sent().contains("Rp/RpCore.StartupFENMessage"));

		new Phone().start(Phone.launcher());
		assertTrue(sent().contains("Rp/RpCore.StartupFENMessage"));
	}

	/**
	 * With lazy loading on, the app is not created until Phone.app() asks for it, which lets the
	 * callback register beforehand.
	 */
	@Test
	@LazyApplication(LazyApplication.LazyLoad.ON)
	public void aBlankStreamPriorityStartsAsTheDefault() throws Exception {
		// the monitor holds its callbacks weakly: this one stays referenced until the app is made
		ApplicationLifecycleCallback blank = (app, stage) -> {
			// PRE_ON_CREATE comes before Application.onCreate, so the blank value is stored before
			// the app's own startup.
			if (stage == ApplicationStage.PRE_ON_CREATE) {
				PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.RK_SETTING_BOOL_DUAL_STREAM), " ").commit();
			}
		};
		ApplicationLifecycleMonitorRegistry.getInstance().addLifecycleCallback(blank);
		// This call creates the app, and with it the callback's write and the startup messages;
		// removing the callback afterwards keeps it out of later tests.
		Phone.app();
		ApplicationLifecycleMonitorRegistry.getInstance().removeLifecycleCallback(blank);

		String priority = null;
		// As above, the last config for this key wins.
		for (Any request : NativeLibrary.received) {
			if (request.is(RpCore.SetConfigMessage.class)
					&& request.unpack(RpCore.SetConfigMessage.class).getKey() == RpType.ConfigKey.CONFIG_KEY_SET_DUAL_STREAM_PRIORITY) {
				priority = request.unpack(RpCore.SetConfigMessage.class).getValue();
			}
		}
		assertEquals("0", priority);
	}
}
