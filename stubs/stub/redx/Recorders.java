package stub.redx;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.util.JsonFormat;
import com.zennenor.android.redx.rp.RpStruct.ActionAck;
import com.zennenor.android.redx.rp.RpStruct.AlarmDevice;
import com.zennenor.android.redx.rp.RpStruct.AudioFormat;
import com.zennenor.android.redx.rp.RpStruct.CameraStatus;
import com.zennenor.android.redx.rp.RpStruct.ChildDevice;
import com.zennenor.android.redx.rp.RpStruct.DateTime;
import com.zennenor.android.redx.rp.RpStruct.DeviceConnectInfo;
import com.zennenor.android.redx.rp.RpStruct.DeviceInfo;
import com.zennenor.android.redx.rp.RpStruct.Event;
import com.zennenor.android.redx.rp.RpStruct.Frame;
import com.zennenor.android.redx.rp.RpStruct.PtzPreset;
import com.zennenor.android.redx.rp.RpStruct.RootDevice;
import com.zennenor.android.redx.rp.RpStruct.RootLayout;
import com.zennenor.android.redx.rp.RpStruct.SearchFunctionInfo;
import com.zennenor.android.redx.rp.RpStruct.TemperatureSensorInfo;
import com.zennenor.android.redx.rp.RpType.AddressType;
import com.zennenor.android.redx.rp.RpType.CameraState;
import com.zennenor.android.redx.rp.RpType.RDisconnectReason;
import com.zennenor.android.redx.rp.RpType.RemoteSupport;
import com.zennenor.android.redx.rp.RpType.ServiceUserAuthority;
import com.zennenor.android.redx.rp.RpType.SyraRaStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stand-in for the recorder SDK's native library REDX_jni, which can't be had here: the recorders and
 * the service (INEX) servers it plays, read from a small JSON file, with the state they keep while
 * played. The file is recorders.json on the test classpath (stubs/recorders.json) unless the system
 * property {@value #PROPERTY} or {@link #use} names another. Keys named as Rp fields are read
 * straight into the Rp messages; the README describes the others.
 */
public final class Recorders {
	public static final String PROPERTY = "redx.recorders";
	private static final JsonFormat.Parser JSON = JsonFormat.parser().ignoringUnknownFields();
	private static Recorders current;

	final String fenAddress;
	final int fenPort;
	final JSONObject iotTypes;
	final List<Recorder> recorders = new ArrayList<>();
	final List<Server> servers = new ArrayList<>();

	/** The recorders now played; the file is read at the first call. */
	static synchronized Recorders get() {
		if (current == null) {
			current = read(System.getProperty(PROPERTY));
		}
		return current;
	}

	/** Plays the recorders of the file at {@code path} (null: the default file) from now on, with fresh state. */
	public static synchronized void use(String path) {
		current = read(path);
	}

	private static Recorders read(String path) {
		try (InputStream in = path == null ? Recorders.class.getResourceAsStream("/recorders.json") : new FileInputStream(path)) {
			return new Recorders(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		} catch (IOException | JSONException | RuntimeException e) {
			throw new IllegalStateException("can't read the recorders of " + (path == null ? "recorders.json" : path), e);
		}
	}

	private Recorders(JSONObject json) throws JSONException {
		JSONObject fen = json.getJSONObject("fenServer");
		fenAddress = fen.getString("address");
		fenPort = fen.getInt("port");
		iotTypes = json.has("iotTypes") ? json.getJSONObject("iotTypes") : new JSONObject();
		JSONArray list = json.getJSONArray("recorders");
		for (int i = 0; i < list.length(); i++) {
			recorders.add(new Recorder(list.getJSONObject(i)));
		}
		list = json.has("services") ? json.getJSONArray("services") : new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			servers.add(new Server(list.getJSONObject(i)));
		}
	}

	/** Every recorder and server, as a scan sees them. */
	List<Site> sites() {
		List<Site> sites = new ArrayList<>(recorders);
		sites.addAll(servers);
		return sites;
	}

	/** The site answering at {@code address} and {@code port}, or by the FEN name {@code address} through the FEN server given. */
	<S extends Site> S find(List<S> sites, String address, int port, boolean fen, String fenServer, int fenServerPort) {
		for (S site : sites) {
			DeviceInfo info = site.info;
			if (fen ? address.equalsIgnoreCase(site.fen) && fenServer.equals(fenAddress) && fenServerPort == fenPort
					: address.equals(info.getAddress()) && (port == info.getPortWatch() || port == info.getPortAdmin()
							|| port == info.getPortSearch() || port == info.getPortAudio())) {
				return site;
			}
		}
		return null;
	}

	<S extends Site> S find(List<S> sites, DeviceConnectInfo c) {
		return find(sites, c.getAddress(), c.getPort(), c.getAddressType() == AddressType.ADDRESS_TYPE_FEN,
				c.getFenServerAddress(), c.getFenServerPort());
	}

	/** Null when {@code site} takes the connection {@code c}, else why it refuses it. */
	static RDisconnectReason refusal(Site site, DeviceConnectInfo c) {
		if (site == null) {
			return RDisconnectReason.RDISCONNECT_REASON_CONN_ABORTED;
		}
		return site.accepts(c.getUserId(), c.getUserPw(), c.getIsPasswordEncrypted()) ? null
				: RDisconnectReason.RDISCONNECT_REASON_AUTH_FAILED;
	}

	Recorder recorder(String name) {
		for (Recorder recorder : recorders) {
			if (recorder.info.getName().equals(name)) {
				return recorder;
			}
		}
		throw new IllegalArgumentException("no recorder named " + name);
	}

	/** The server that has a service, device or alarm out of this GUID, or null. */
	Server server(String guid) {
		for (Server server : servers) {
			if (guid.equals(server.streamingGuid) || guid.equals(server.recordingGuid) || server.byGuid.containsKey(guid)) {
				return server;
			}
		}
		return null;
	}

	/** The text of an IoT event of {@code userType}: its format in iotTypes applied to {@code data}. */
	String iot(int userType, String data) {
		String format = iotTypes.optString(Integer.toString(userType), "");
		return format.isEmpty() ? data : String.format(format, data);
	}

	static <B extends Message.Builder> B read(JSONObject json, B builder) {
		try {
			JSON.merge(json.toString(), builder);
			return builder;
		} catch (InvalidProtocolBufferException e) {
			throw new IllegalArgumentException("not an " + builder.getDescriptorForType().getName() + ": " + json, e);
		}
	}

	static DateTime dateTime(LocalDateTime t) {
		return DateTime.newBuilder().setYear(t.getYear()).setMonth(t.getMonthValue()).setDay(t.getDayOfMonth())
				.setHour(t.getHour()).setMinute(t.getMinute()).setSecond(t.getSecond()).build();
	}

	/** The time {@code d} names, or null for the zero date-time. */
	static LocalDateTime time(DateTime d) {
		return d.getYear() == 0 ? null : LocalDateTime.of(d.getYear(), d.getMonth(), d.getDay(), d.getHour(), d.getMinute(), d.getSecond());
	}

	static String sha256(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<String> strings(JSONObject json, String key) throws JSONException {
		List<String> list = new ArrayList<>();
		JSONArray array = json.has(key) ? json.getJSONArray(key) : new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getString(i));
		}
		return list;
	}

	/** A recorder or service server: where it answers, its account and what it says of itself. */
	static class Site {
		final JSONObject json;
		final DeviceInfo info;
		final String user;
		final String password;
		final String fen;

		Site(JSONObject json, int cameraCount) throws JSONException {
			this.json = json;
			info = read(json, DeviceInfo.newBuilder()).setCameraCount(cameraCount).setIsConnectable(true).build();
			user = json.getString("user");
			password = json.getString("password");
			fen = json.optString("fen", "");
		}

		/** A plain password, or its SHA-256 in hex when {@code encrypted} (SiteAddActivity sends that). */
		boolean accepts(String id, String pw, boolean encrypted) {
			return user.equals(id) && (encrypted ? sha256(password).equalsIgnoreCase(pw) : password.equals(pw));
		}
	}

	/** One camera of a recorder, as a connection numbers it. */
	static final class Cam {
		final Recorder recorder;
		final int index;

		Cam(Recorder recorder, int index) {
			this.recorder = recorder;
			this.index = index;
		}

		CameraStatus status(int channel, int camera) {
			return recorder.cameras.get(index).toBuilder().setChannel(channel).setCamera(camera).build();
		}

		boolean active() {
			return recorder.cameras.get(index).getState() == CameraState.CAMERA_STATE_ACTIVE;
		}

		/** How many frames a connection gets from this camera before its stream stalls ("frames"; no key: no end). */
		int frames() {
			return recorder.frameCounts.get(index);
		}

		Frame frame(int camera, LocalDateTime at) {
			return recorder.frames.get(index).toBuilder().setCamera(camera).setDateTime(dateTime(at)).build();
		}

		int color() {
			return recorder.colors.get(index);
		}
	}

	/** A recording day: its recorded hours, overlapping segments (a clock set back) and events. */
	static final class Day {
		final TreeSet<Integer> hours = new TreeSet<>();
		int segments;
		final List<Event> events = new ArrayList<>();
	}

	final class Recorder extends Site {
		final List<CameraStatus> cameras = new ArrayList<>();
		final List<Frame> frames = new ArrayList<>();
		final List<Integer> colors = new ArrayList<>();
		final List<Integer> frameCounts = new ArrayList<>();
		final List<List<PtzPreset>> presets = new ArrayList<>();
		final List<AlarmDevice> alarmOuts = new ArrayList<>();
		final List<RemoteSupport> supports = new ArrayList<>();
		final List<TemperatureSensorInfo> sensors = new ArrayList<>();
		final AudioFormat audio;
		final SearchFunctionInfo search;
		final TreeMap<LocalDate, Day> days = new TreeMap<>();
		final boolean audioIn;
		final boolean audioOut;
		final boolean twoFA;
		final int maxPhones;
		final boolean doorOpen;
		// State kept while played.
		final Set<String> phones = new HashSet<>();
		/** Search connections held until a registered phone verifies (2FA). */
		final List<Runnable> verifying = new ArrayList<>();
		final boolean[] alarms;
		boolean beep;
		boolean siren;
		SyraRaStatus guard;
		String talking;

		Recorder(JSONObject json) throws JSONException {
			super(json, json.getJSONArray("cameras").length());
			JSONArray list = json.getJSONArray("cameras");
			for (int i = 0; i < list.length(); i++) {
				JSONObject camera = list.getJSONObject(i);
				CameraStatus.Builder status = read(camera, CameraStatus.newBuilder());
				if (!camera.has("state")) {
					status.setState(CameraState.CAMERA_STATE_ACTIVE);
				}
				cameras.add(status.build());
				frames.add(read(camera, Frame.newBuilder()).setTitle(status.getDescription()).build());
				colors.add(android.graphics.Color.parseColor(camera.optString("color", "#000000")));
				frameCounts.add(camera.optInt("frames", Integer.MAX_VALUE));
				List<PtzPreset> names = new ArrayList<>();
				for (String name : strings(camera, "presets")) {
					names.add(PtzPreset.newBuilder().setIndex(names.size()).setName(name).build());
				}
				presets.add(names);
			}
			for (String name : strings(json, "alarmOuts")) {
				alarmOuts.add(AlarmDevice.newBuilder().setAlarmId(alarmOuts.size()).setName(name).build());
			}
			alarms = new boolean[alarmOuts.size()];
			audioIn = json.optBoolean("audioIn");
			audioOut = json.optBoolean("audioOut");
			if (!alarmOuts.isEmpty()) {
				supports.add(RemoteSupport.REMOTE_SUPPORT_ALARMOUT);
			}
			if (json.optBoolean("beep")) {
				supports.add(RemoteSupport.REMOTE_SUPPORT_ALARMOUT_BEEP);
			}
			if (audioIn) {
				supports.add(RemoteSupport.REMOTE_SUPPORT_AUDIO_EXTRA_CHANNEL_IN);
			}
			if (audioOut) {
				supports.add(RemoteSupport.REMOTE_SUPPORT_AUDIO_EXTRA_CHANNEL_OUT);
			}
			for (CameraStatus camera : cameras) {
				if ((camera.getPtzFunctionBitmask() & 16384) != 0 && !supports.contains(RemoteSupport.REMOTE_SUPPORT_PTZ_VELOCITY_MOVE)) {
					supports.add(RemoteSupport.REMOTE_SUPPORT_PTZ_VELOCITY_MOVE);
				}
			}
			list = json.has("sensors") ? json.getJSONArray("sensors") : new JSONArray();
			for (int i = 0; i < list.length(); i++) {
				sensors.add(read(list.getJSONObject(i), TemperatureSensorInfo.newBuilder()).build());
			}
			audio = read(json.has("audioFormat") ? json.getJSONObject("audioFormat") : new JSONObject(), AudioFormat.newBuilder()).build();
			search = read(json, SearchFunctionInfo.newBuilder()).build();
			JSONObject twoFA = json.has("twoFA") ? json.getJSONObject("twoFA") : new JSONObject();
			this.twoFA = twoFA.optBoolean("enabled");
			maxPhones = twoFA.optInt("max");
			doorOpen = json.optBoolean("doorOpen");
			guard = SyraRaStatus.valueOf(json.optString("selfGuard", "SELF_GUARD_STATUS_UNKNOWN"));
			JSONObject recordings = json.has("recordings") ? json.getJSONObject("recordings") : new JSONObject();
			for (Iterator<String> dates = recordings.keys(); dates.hasNext(); ) {
				String date = dates.next();
				days.put(LocalDate.parse(date), day(LocalDate.parse(date), recordings.getJSONObject(date)));
			}
		}

		private Day day(LocalDate date, JSONObject json) throws JSONException {
			Day day = new Day();
			JSONArray hours = json.getJSONArray("hours");
			for (int i = 0; i < hours.length(); i++) {
				day.hours.add(hours.getInt(i));
			}
			day.segments = json.optInt("segments", 1);
			JSONArray events = json.has("events") ? json.getJSONArray("events") : new JSONArray();
			for (int i = 0; i < events.length(); i++) {
				JSONObject event = events.getJSONObject(i);
				Event.Builder e = read(event, Event.newBuilder()).setDeviceName(info.getName())
						.setDateTime(dateTime(date.atTime(LocalTime.parse(event.getString("time")))));
				if (event.has("iotData")) {
					e.setIotConvertString(iot(e.getIotUserType(), event.getString("iotData")));
				}
				day.events.add(e.build());
			}
			return day;
		}

		/** Cameras numbered as a direct connection numbers them. */
		TreeMap<Integer, Cam> cams() {
			TreeMap<Integer, Cam> cams = new TreeMap<>();
			for (int i = 0; i < cameras.size(); i++) {
				cams.put(i, new Cam(this, i));
			}
			return cams;
		}

		boolean recorded(LocalDateTime t) {
			Day day = days.get(t.toLocalDate());
			return day != null && day.hours.contains(t.getHour());
		}

		/** The recorded second nearest to {@code t} going forward ({@code step} 1) or back (-1), or null; step 0: t if recorded. */
		LocalDateTime seek(LocalDateTime t, int step) {
			if (recorded(t) || step == 0) {
				return recorded(t) ? t : null;
			}
			LocalDateTime hour = t.withMinute(0).withSecond(0).withNano(0);
			for (Map.Entry<LocalDate, Day> e : (step > 0 ? days.tailMap(t.toLocalDate(), true)
					: days.headMap(t.toLocalDate(), true).descendingMap()).entrySet()) {
				for (int h : step > 0 ? e.getValue().hours : e.getValue().hours.descendingSet()) {
					LocalDateTime start = e.getKey().atTime(h, 0);
					if (step > 0 && start.isAfter(t)) {
						return start;
					}
					if (step < 0 && start.isBefore(hour)) {
						return start.plusSeconds(3599);
					}
				}
			}
			return null;
		}
	}

	/** A service (INEX) server: its devices are recorders of the file, named by GUID. */
	final class Server extends Site {
		final String guid;
		final String recordingGuid;
		final String streamingGuid;
		final List<ServiceUserAuthority> authorities = new ArrayList<>();
		final List<RootDevice> devices = new ArrayList<>();
		final List<RootLayout> layouts = new ArrayList<>();
		/** Cameras as "device/index", alarm outs as "device/a" + index, and devices (index -1), by GUID. */
		final Map<String, Cam> byGuid = new HashMap<>();
		final Map<String, Cam> cameras = new HashMap<>();
		// State kept while played.
		final Map<Integer, ActionAck> acks = new TreeMap<>();
		final Map<String, Boolean> push = new HashMap<>();

		Server(JSONObject json) throws JSONException {
			super(json, 0);
			guid = json.getString("guid");
			recordingGuid = json.getString("recordingGuid");
			streamingGuid = json.getString("streamingGuid");
			for (String name : strings(json, "authorities")) {
				authorities.add(ServiceUserAuthority.valueOf(name));
			}
			Map<String, ChildDevice> children = new HashMap<>();
			JSONArray list = json.getJSONArray("devices");
			for (int i = 0; i < list.length(); i++) {
				String id = list.getJSONObject(i).getString("guid");
				Recorder recorder = recorder(list.getJSONObject(i).getString("recorder"));
				RootDevice.Builder device = RootDevice.newBuilder().setGuidString(id).setName(recorder.info.getName())
						.setDeviceType(recorder.info.getDeviceType()).setDeviceInfo(recorder.info)
						.setRecordingServiceGuidString(recordingGuid).setStreamingServiceGuidString(streamingGuid);
				for (int c = 0; c < recorder.cameras.size(); c++) {
					ChildDevice child = ChildDevice.newBuilder().setGuidString(id + "/" + c).setRecordingServiceGuidString(recordingGuid)
							.setRecordingServicName(json.optString("recordingName")).setStreamingServiceGuidString(streamingGuid).build();
					children.put(child.getGuidString(), child);
					device.addChildDevices(child);
					cameras.put(child.getGuidString(), new Cam(recorder, c));
				}
				for (AlarmDevice alarm : recorder.alarmOuts) {
					device.addChildAlarmDevices(alarm.toBuilder().setGuidString(id + "/a" + alarm.getAlarmId()));
					byGuid.put(id + "/a" + alarm.getAlarmId(), new Cam(recorder, alarm.getAlarmId()));
				}
				byGuid.put(id, new Cam(recorder, -1));
				devices.add(device.build());
			}
			byGuid.putAll(cameras);
			list = json.has("layouts") ? json.getJSONArray("layouts") : new JSONArray();
			for (int i = 0; i < list.length(); i++) {
				RootLayout.Builder layout = RootLayout.newBuilder().setName(list.getJSONObject(i).getString("name"));
				for (String camera : strings(list.getJSONObject(i), "cameras")) {
					layout.addChildDevices(children.get(camera));
				}
				layouts.add(layout.build());
			}
			list = json.has("actionAcks") ? json.getJSONArray("actionAcks") : new JSONArray();
			for (int i = 0; i < list.length(); i++) {
				ActionAck ack = read(list.getJSONObject(i), ActionAck.newBuilder())
						.setEventTime(dateTime(LocalDateTime.parse(list.getJSONObject(i).getString("time")))).build();
				acks.put(ack.getEventKey(), ack);
			}
		}
	}
}
