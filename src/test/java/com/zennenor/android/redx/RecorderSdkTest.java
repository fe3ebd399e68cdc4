package com.zennenor.android.redx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zennenor.android.redx.device.RjScan;
import com.zennenor.android.redx.rp.RpScan;
import com.zennenor.android.redx.rp.RpStruct.DeviceInfo;
import com.zennenor.android.redx.rp.RpType.ScanFinishReason;
import com.zennenor.android.redx.rp.RpType.ScanType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stub.redx.NativeLibrary;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecorderSdkTest {
	@After
	public void tearDown() {
		NativeLibrary.setRequests((peer, request) -> null);
	}

	@Test
	public void requestsReachTheNativeSideAndAnswersComeBackThroughTheListener() {
		List<String> seen = new ArrayList<>();
		NativeLibrary.setRequests((peer, request) -> {
			seen.add(request.getTypeUrl());
			if (request.is(RpScan.RequestScanMessage.class)) {
				String address = request.unpack(RpScan.RequestScanMessage.class).getScanInfo().getAddress();
				peer.send(RpScan.OnDeviceScannedMessage.newBuilder()
						.setDeviceInfo(DeviceInfo.newBuilder().setAddress(address)).build());
				peer.send(RpScan.OnScanFinishedMessage.getDefaultInstance());
			}
			return request.is(RpScan.RequestAuthenticateMessage.class);
		});
		RjScan scan = new RjScan();
		List<DeviceInfo> found = new ArrayList<>();
		scan.setListener(new RjScan.RjScanListener() {
			@Override
			public void onDeviceAuthenticated(DeviceInfo deviceInfo) {
			}

			@Override
			public void onScanFinished(boolean scanResult, ScanFinishReason finishReason, DeviceInfo deviceInfo) {
				assertTrue(scanResult);
				found.add(deviceInfo);
			}
		});

		assertFalse("nothing scanned yet", scan.requestAuthenticate("admin", "", false));
		scan.requestScan(ScanType.SCAN_TYPE_IPV4, "127.0.0.1", 8016, "", 0);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, found.size());
		assertEquals("127.0.0.1", found.get(0).getAddress());
		assertTrue(scan.requestAuthenticate("admin", "", false));
		assertEquals(List.of("Rp/RpScan.RequestScanMessage", "Rp/RpScan.RequestAuthenticateMessage"), seen);
		scan.destroy();
	}
}
