/*
 * Drives the SDK's Java classes — scan, watch, render, search, the Moka service and the logger —
 * under Robolectric against the recorder stub. Each listener is a dynamic proxy that records its
 * callbacks by name in calls. A test makes a request, idles the main looper so the callbacks are
 * delivered, then reads their arguments with last. Some tests skip the stub and feed packed Any
 * bytes straight to onReceive.
 */
package com.zennenor.android.redx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.protobuf.Any;
import com.google.protobuf.ByteString;
import com.zennenor.android.redx.common.RjRender;
import com.zennenor.android.redx.control.RjControlSearch;
import com.zennenor.android.redx.control.RjControlWatch;
import com.zennenor.android.redx.device.RjScan;
import com.zennenor.android.redx.log.RjLog;
import com.zennenor.android.redx.rp.RpStruct.CameraStatus;
import com.zennenor.android.redx.rp.RpStruct.ChannelSet;
import com.zennenor.android.redx.rp.RpStruct.DeviceConnectInfo;
import com.zennenor.android.redx.rp.RpStruct.DeviceInfo;
import com.zennenor.android.redx.rp.RpStruct.Event;
import com.zennenor.android.redx.rp.RpStruct.Frame;
import com.zennenor.android.redx.rp.RpType.CameraState;
import com.zennenor.android.redx.rp.RpType.RDisconnectReason;
import com.zennenor.android.redx.rp.RpType.REvent;
import com.zennenor.android.redx.rp.RpType.RemoteSupport;
import com.zennenor.android.redx.rp.RpType.ScanType;
import com.zennenor.android.redx.rp.RpServiceMoka.OnAudioOutStop;
import com.zennenor.android.redx.rp.RpWatch.OnCrmRemoteControlMessage;
import com.zennenor.android.redx.service.RjServiceMoka;
import com.zennenor.android.redx.util.CameraMapUtil;
import com.zennenor.android.redx.util.RpCalcHelper;
import com.zennenor.android.redx.util.RpStructGenerator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.redx.NativeLibrary;
import stub.redx.Recorders;

/** The SDK's Java classes against the recorder "Office" of stubs/recorders.json. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecorderSdkTest {
	/**
	 * Used by the watch and search tests; each connectDevice with it returns the channel that
	 * later calls take.
	 */
	private static final DeviceConnectInfo OFFICE = DeviceConnectInfo.newBuilder().setAddress("127.0.0.1").setPort(9001)
			.setUserId("admin").setUserPw("admin123").build();

	/** Each callback of the listeners made by {@link #listener}, by name, with its arguments. */
	private final Map<String, List<Object[]>> calls = new HashMap<>();

	@Before
	public void playTheDataFile() {
		// Runs before each test with null.
		Recorders.use(null);
	}

	/**
	 * A proxy answers every method with null, which suits callbacks returning void or an object; a
	 * method with a primitive return would throw on that null.
	 */
	private <T> T listener(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			// A callback with no parameters is recorded with a null array, as Proxy passes null
			// args for those.
			calls.computeIfAbsent(method.getName(), name -> new ArrayList<>()).add(args);
			return null;
		}));
	}

	/**
	 * If the callback never ran, calls.get gives null and this throws, failing the test.
	 */
	private Object[] last(String callback) {
		List<Object[]> list = calls.get(callback);
		return list.get(list.size() - 1);
	}

	/**
	 * Runs only the main-looper tasks already due, which is where the SDK's callbacks arrive.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private RjScan scanOffice() {
		RjScan scan = new RjScan();
		scan.setListener(listener(RjScan.RjScanListener.class));
		// Looks the recorder up by FEN name through port 9003; idle() then delivers
		// onScanFinished.
		scan.requestScan(ScanType.SCAN_TYPE_FEN, "office", 0, "127.0.0.1", 9003);
		idle();
		return scan;
	}

	@Test
	public void scanByFenNameFindsTheRecorder() {
		scanOffice();
		// Argument 0 is the success flag and argument 2 the DeviceInfo.
		Object[] finished = last("onScanFinished");
		assertEquals(true, finished[0]);
		DeviceInfo info = (DeviceInfo) finished[2];
		assertEquals("NVR-0804", info.getProductName());
		assertEquals(4, info.getCameraCount());
		assertTrue(info.getIsSupportEncryptPassword());
	}

	@Test
	public void scanOfAnAddressWithNoRecorderFails() {
		RjScan scan = new RjScan();
		scan.setListener(listener(RjScan.RjScanListener.class));
		// Nothing listens on port 9999, so the scan must report failure.
		scan.requestScan(ScanType.SCAN_TYPE_IPV4, "127.0.0.1", 9999, "", 0);
		idle();
		assertEquals(false, last("onScanFinished")[0]);
	}

	@Test
	public void authenticationAcceptsTheHashedPassword() throws NoSuchAlgorithmException {
		RjScan scan = scanOffice();
		// SiteAddActivity sends the SHA-256 of the password, in upper-case hex, to a recorder that supports it.
		StringBuilder hash = new StringBuilder();
		// Each of the 32 digest bytes becomes two upper-case hex digits through %02X, giving 64
		// characters.
		for (byte b : MessageDigest.getInstance("SHA-256").digest("admin123".getBytes(StandardCharsets.UTF_8))) {
			hash.append(String.format("%02X", b));
		}
		// The third argument is true for the hashed password here and false for the plain guess
		// below; the return only says the request went out.
		assertTrue(scan.requestAuthenticate("admin", hash.toString(), true));
		idle();
		DeviceInfo info = (DeviceInfo) last("onDeviceAuthenticated")[0];
		assertTrue(info.getIsAuthenticated());
		assertEquals("Office", info.getName());
	}

	@Test
	public void authenticationRefusesAWrongPassword() {
		RjScan scan = scanOffice();
		// requestAuthenticate returns true even for a wrong password; the refusal comes only
		// through the callback.
		assertTrue(scan.requestAuthenticate("admin", "guess", false));
		idle();
		DeviceInfo info = (DeviceInfo) last("onDeviceAuthenticated")[0];
		assertFalse(info.getIsAuthenticated());
		// The reason arrives as an int and is mapped back to the enum to compare.
		assertEquals(RDisconnectReason.RDISCONNECT_REASON_AUTH_FAILED, RDisconnectReason.forNumber(info.getAuthFailReason()));
	}

	@Test
	public void watchGivesCameraStatusesAndFramesInEachCamerasColour() {
		RjControlWatch watch = new RjControlWatch();
		watch.setListener(listener(RjControlWatch.RjControlWatchListener.class));
		RjRender render = new RjRender();
		render.setListener(listener(RjRender.RjRenderListener.class));
		int channel = watch.connectDevice(OFFICE);
		idle();
		assertEquals(channel, last("onStatusLoaded")[0]);
		ArrayList<ChannelSet> sets = new ArrayList<>();
		// Builds one ChannelSet per reported camera, from its unique id, to ask frames of all of
		// them.
		for (CameraStatus status : watch.cameraStatuses()) {
			sets.add(CameraMapUtil.getChannelSet(CameraMapUtil.getUniqueCameraId(status.getChannel(), status.getCamera())));
		}
		assertEquals("Entrance", watch.cameraStatus(channel, 0).getDescription());
		assertTrue(RpCalcHelper.isPTZEnabled(watch.cameraStatus(channel, 0).getPtzFunctionBitmask()));
		assertEquals(CameraState.CAMERA_STATE_INACTIVE, watch.cameraStatus(channel, 3).getState());
		assertEquals(2, watch.alarmOutList(channel).size());

		assertTrue(watch.setCameraList(sets));
		idle();
		// Advancing the clock a second lets each camera send a second frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		List<Object[]> frames = calls.get("onFrameLoaded");
		// Four cameras with camera 3 inactive leave three, and two rounds give 3 × 2 = 6.
		assertEquals("three active cameras, twice", 6, frames.size());
		Frame first = (Frame) frames.get(0)[1];
		// Index 3 is the first camera's frame from the second round, since each round delivers
		// three.
		Frame next = (Frame) frames.get(3)[1];
		assertEquals(first.getCamera(), next.getCamera());
		// compareDateTime gives 1 when its first argument is the earlier one: the second frame is
		// later. This is the same reading as for the events below.
		assertEquals(1, RpCalcHelper.compareDateTime(first.getDateTime(), next.getDateTime()));

		assertTrue(render.requestRawFrame(channel, 0));
		idle();
		ByteString rgba = (ByteString) last("onRawFrameLoaded")[2];
		// 64 × 36 pixels at 4 bytes each make 9216 bytes.
		assertEquals(64 * 36 * 4, rgba.size());
		// The first pixel's first two bytes carry camera 0's colour.
		assertEquals(0xc0, rgba.byteAt(0) & 0xff);
		assertEquals(0x30, rgba.byteAt(1) & 0xff);
	}

	@Test
	public void searchGivesRecordedDatesHoursAndEventsAndPlaysFromAnEvent() {
		RjControlSearch search = new RjControlSearch();
		search.setListener(listener(RjControlSearch.RjControlSearchListener.class));
		search.setHourDateUpdateListener(listener(RjControlSearch.HourDataUpdateListener.class));
		search.setEventLoadedListener(listener(RjControlSearch.EventLoadedListener.class));
		int channel = search.connectDevice(OFFICE);
		idle();
		// Connecting loads the camera count, recorded dates and supported events before any
		// request.
		assertEquals(4, search.totalCameraCount());
		assertEquals(2, search.getDateList().size());
		assertTrue(search.getDateList().contains(RpStructGenerator.date(2024, 5, 2)));
		assertTrue(search.getSupportedEvents().contains(REvent.REVENT_SYSTEM));

		search.requestTimeList(RpStructGenerator.date(2024, 5, 1));
		idle();
		// The callback lists the hours with recordings on the day asked for.
		assertEquals(List.of(9, 10, 11), last("onHourDataUpdated")[0]);

		// Queries from the zero date-time to the last second of that day, for camera 0 only, with
		// an empty second list.
		search.queryEvent(RpStructGenerator.zeroDateTime(), RpStructGenerator.datetime(RpStructGenerator.date(2024, 5, 1),
				RpStructGenerator.time(23, 59, 59)), new ArrayList<>(List.of(0)), new ArrayList<>());
		idle();
		@SuppressWarnings("unchecked")
		List<Event> events = (List<Event>) last("onEventLoaded")[0];
		assertEquals("camera 0's event and the system event of May 1st, newest first", 2, events.size());
		// With compareDateTime's reading above, events.get(1) is earlier, so the list is newest
		// first.
		assertEquals(1, RpCalcHelper.compareDateTime(events.get(1).getDateTime(), events.get(0).getDateTime()));
		Event doorOpen = events.get(1);
		assertEquals("Door open", doorOpen.getIotConvertString());

		// The camera list has to be set before moving to the event, so that playback has a camera.
		search.setCameraList(new ArrayList<>(List.of(CameraMapUtil.getChannelSet(channel, 0))));
		search.requestMoveToEvent(doorOpen.getIndex());
		search.requestPlay();
		idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		List<Object[]> frames = calls.get("onFrameLoaded");
		// Playback starts at the event's own time, and the last frame is later than it.
		assertEquals(doorOpen.getDateTime(), ((Frame) frames.get(0)[1]).getDateTime());
		assertEquals(1, RpCalcHelper.compareDateTime(doorOpen.getDateTime(), ((Frame) frames.get(frames.size() - 1)[1]).getDateTime()));
	}

	@Test
	public void eventSearchIsNoLongerSupportedOnceItsRecorderDisconnects() {
		RjControlSearch search = new RjControlSearch();
		search.setListener(listener(RjControlSearch.RjControlSearchListener.class));
		int channel = search.connectDevice(OFFICE);
		idle();
		assertTrue(search.isEventSearchSupported());
		// After disconnecting, the support flag must reflect that no recorder is connected.
		search.disconnect(channel);
		idle();
		assertFalse(search.isEventSearchSupported());
	}

	@Test
	public void aChannelWithNoStatusSupportsNothing() {
		RjControlWatch watch = new RjControlWatch();
		// A watch that never connected has no status for channel 0, so every support check is
		// false.
		assertFalse(watch.isSupport(0, RemoteSupport.REMOTE_SUPPORT_ALARMOUT));
	}

	@Test
	public void aCrmResponseReachesTheListener() {
		RjControlWatch watch = new RjControlWatch();
		watch.setListener(listener(RjControlWatch.RjControlWatchListener.class));
		// Packing with the "Rp" prefix gives the "Rp/…" type URL that onReceive takes; the
		// listener gets the channel, 2.
		watch.onReceive(Any.pack(OnCrmRemoteControlMessage.newBuilder().setChannel(2).build(), "Rp").toByteArray());
		assertEquals(2, last("onCrmRemoteControlResponse")[0]);
	}

	@Test
	public void audioOutStopGivesTheChannel() {
		RjServiceMoka moka = new RjServiceMoka();
		moka.setListener(listener(RjServiceMoka.RjServiceMokaListener.class));
		// Only the channel is checked; the number field just fills the message.
		moka.onReceive(Any.pack(OnAudioOutStop.newBuilder().setChannel(2).setNumber(4096).build(), "Rp").toByteArray());
		assertEquals(2, last("onAudioOutStop")[0]);
	}

	@Test
	public void logFromAStackWithAFrameWithoutSourceFile() {
		// doPrint is saved and restored in the finally block, so other tests see their own
		// setting.
		boolean print = RjLog.doPrint;
		RjLog.doPrint = true;
		try {
			// A proxy class's frame has no source file.
			Runnable logger = (Runnable) Proxy.newProxyInstance(Runnable.class.getClassLoader(), new Class<?>[] {Runnable.class},
					(proxy, method, args) -> {
						RjLog.getInstance().log("hello");
						return null;
					});
			logger.run();
			// The last message sent to the native library must be the log message, so logging went
			// through despite a frame with no source file.
			assertEquals("Rp/RpLog.R2LogMessage", NativeLibrary.received.get(NativeLibrary.received.size() - 1).getTypeUrl());
		} finally {
			RjLog.doPrint = print;
		}
	}
}
