package com.zennenor.android.rasmobile.live;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.FixMethodOrder;
import org.junit.runners.MethodSorters;

import start.PhoneRunner;
import stub.redx.NativeLibrary;

@RunWith(PhoneRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LiveDebugTest {
	static String sent(int from) {
		StringBuilder b = new StringBuilder();
		for (int i = from; i < NativeLibrary.received.size(); i++) { String u = NativeLibrary.received.get(i).getTypeUrl(); b.append(u.substring(u.lastIndexOf('.') + 1)).append(' '); }
		return b.toString();
	}
	@Test
	public void a() throws Exception {
		int n = NativeLibrary.received.size();
		System.out.println("DBG state " + androidx.lifecycle.ProcessLifecycleOwner.get().getLifecycle().getCurrentState() + " alert=" + app.site.ui.NetworkUtils.alertShown);
		LiveScreen screen = LiveScreen.watch("Office");
		System.out.println("DBG a " + screen.texts() + " " + sent(n));
	}
	@Test
	public void c() throws Exception {
		org.json.JSONObject data = new org.json.JSONObject(new String(stub.redx.Recorders.class.getResourceAsStream("/recorders.json").readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
		data.getJSONArray("recorders").getJSONObject(0).getJSONArray("cameras").getJSONObject(2).put("frames", 3);
		java.io.File file = java.io.File.createTempFile("recorders", ".json");
		java.nio.file.Files.write(file.toPath(), data.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
		stub.redx.Recorders.use(file.getPath());
		LiveScreen screen = LiveScreen.watch("Office");
		System.out.println("DBG c0 " + screen.texts());
		for (int i = 0; i < 20; i++) {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			System.out.println("DBG c" + (i + 1) + " " + screen.texts() + " now=" + System.currentTimeMillis() + " seen=" + app.screen.FrameStatsCollector.lastSeen + " iv=" + app.site.ui.CallbackScheduler.intervals + " l=" + app.screen.FrameStatsCollector.listener);
		}
		stub.redx.Recorders.use(null);
	}
	@Test
	public void b() throws Exception {
		int n = NativeLibrary.received.size();
		System.out.println("DBG state " + androidx.lifecycle.ProcessLifecycleOwner.get().getLifecycle().getCurrentState() + " alert=" + app.site.ui.NetworkUtils.alertShown);
		LiveScreen screen = LiveScreen.watch("Office by FEN");
		System.out.println("DBG b " + screen.texts() + " " + sent(n));
	}
}
