package stub.redx;

import com.google.protobuf.Any;
import com.google.protobuf.InvalidProtocolBufferException;
import com.zennenor.android.redx.rp.RpSearch;
import com.zennenor.android.redx.rp.RpStruct.ChannelSet;
import com.zennenor.android.redx.rp.RpStruct.Date;
import com.zennenor.android.redx.rp.RpStruct.DateTime;
import com.zennenor.android.redx.rp.RpStruct.DeviceConnectInfo;
import com.zennenor.android.redx.rp.RpStruct.Event;
import com.zennenor.android.redx.rp.RpStruct.NetworkUsage;
import com.zennenor.android.redx.rp.RpStruct.SearchFunctionInfo;
import com.zennenor.android.redx.rp.RpStruct.SegmentSpot;
import com.zennenor.android.redx.rp.RpType.NoFrameType;
import com.zennenor.android.redx.rp.RpType.RDisconnectReason;
import com.zennenor.android.redx.rp.RpType.REvent;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import stub.redx.NativeLibrary.Peer;
import stub.redx.Recorders.Cam;
import stub.redx.Recorders.Day;
import stub.redx.Recorders.Recorder;
import stub.redx.Recorders.Server;
import stub.redx.Recorders.Site;

/**
 * Stand-in for the recorder SDK's native library REDX_jni, which can't be had here: the playback
 * answers of RjControlSearch over the recorded days, hours and events of the data file. Every
 * recorded hour holds a frame a second of each active camera; playing moves by the looper's clock.
 * A recorder with 2FA on and a phone registered holds a search connection until a phone verifies.
 */
final class Search {
	static final long FRAME_MS = 1000;
	static final int EVENT_PAGE = 100;

	/** One connection: its cameras by number, the play position and speed code, the last event query. */
	private static final class Channel {
		final Site site;
		final TreeMap<Integer, Cam> cams;
		final Set<Integer> viewed = new TreeSet<>();
		LocalDateTime at;
		int speed;
		final List<Event> found = new ArrayList<>();
		int shown;
		final List<SegmentSpot> spots = new ArrayList<>();

		Channel(Site site, TreeMap<Integer, Cam> cams) {
			this.site = site;
			this.cams = cams;
		}

		Set<Recorder> recorders() {
			Set<Recorder> recorders = new LinkedHashSet<>();
			for (Cam cam : cams.values()) {
				recorders.add(cam.recorder);
			}
			return recorders;
		}
	}

	private static final class State {
		int next;
		final TreeMap<Integer, Channel> channels = new TreeMap<>();
		boolean playing;
	}

	private Search() {
	}

	static Object answer(Peer peer, Any request) throws InvalidProtocolBufferException {
		Recorders data = Recorders.get();
		State state = peer.state(State::new);
		String type = NativeLibrary.type(request);
		switch (type) {
			case "ConnectG2DeviceMessage": {
				DeviceConnectInfo c = request.unpack(RpSearch.ConnectG2DeviceMessage.class).getConnectInfo();
				Recorder recorder = data.find(data.recorders, c);
				return open(peer, state, recorder, Recorders.refusal(recorder, c), recorder == null ? null : recorder.cams());
			}
			case "ConnectRecordingMessage": {
				RpSearch.ConnectRecordingMessage m = request.unpack(RpSearch.ConnectRecordingMessage.class);
				Server server = data.server(m.getRecordingGuid());
				return server == null ? -1 : open(peer, state, server, null, Service.cams(server, m.getCameraMapMap()));
			}
			case "SetCameraListMessage":
				for (Channel ch : state.channels.values()) {
					ch.viewed.clear();
				}
				for (ChannelSet set : request.unpack(RpSearch.SetCameraListMessage.class).getChannelSetsList()) {
					Channel ch = state.channels.get(set.getChannel());
					if (ch != null && ch.cams.containsKey(set.getCamera())) {
						ch.viewed.add(set.getCamera());
					}
				}
				state.channels.forEach((channel, ch) -> show(peer, channel, ch));
				return true;
			case "RequestNetworkUsageMessage":
				peer.send(RpSearch.OnNetworkUsageMessage.newBuilder().setUsage(NetworkUsage.newBuilder().setBytes(peer.received)).build());
				return null;
			default:
				break;
		}
		// The other requests carry their channel as field 1.
		int channel = RpSearch.IsConnectedMessage.parseFrom(request.getValue()).getChannel();
		Channel ch = state.channels.get(channel);
		if (ch == null) {
			return null;
		}
		switch (type) {
			case "IsConnectedMessage":
				return true;
			case "DisconnectMessage":
				state.channels.remove(channel);
				peer.send(RpSearch.OnDisconnectedMessage.newBuilder().setChannel(channel).setReason(RDisconnectReason.RDISCONNECT_REASON_LOGOUT).build());
				return null;
			case "RequestMoveToMessage":
			case "RequestInitialMoveToMessage":
				move(peer, channel, ch, Recorders.time(RpSearch.RequestMoveToMessage.parseFrom(request.getValue()).getDateTime()), true);
				return null;
			case "RequestMoveToExMessage": {
				RpSearch.RequestMoveToExMessage m = request.unpack(RpSearch.RequestMoveToExMessage.class);
				LocalDateTime t = Recorders.time(m.getDateTime());
				Day day = t == null || !(ch.site instanceof Recorder) ? null : ((Recorder) ch.site).days.get(t.toLocalDate());
				if (day != null && day.segments > 1 && !m.getSegmentFirstOf() && ((Recorder) ch.site).recorded(t)) {
					// The hour was recorded more than once (a clock set back): the app picks a segment.
					ch.spots.clear();
					for (int i = 0; i < day.segments; i++) {
						ch.spots.add(SegmentSpot.newBuilder().setIndex(i).setSegmentId(i).setDatetime(m.getDateTime()).build());
					}
					peer.send(RpSearch.OnReceiveSegmentSpotListMessage.newBuilder().setChannel(channel)
							.setServiceName(ch.site.info.getName()).addAllSegmentSpotList(ch.spots).build());
				} else {
					move(peer, channel, ch, t, m.getLoadAdjacentFrame());
				}
				return null;
			}
			case "RequestMoveToSegmentSpotMessage": {
				int index = request.unpack(RpSearch.RequestMoveToSegmentSpotMessage.class).getSegmentSpotIndex();
				move(peer, channel, ch, index < ch.spots.size() ? Recorders.time(ch.spots.get(index).getDatetime()) : null, false);
				return null;
			}
			case "RequestMoveToEventMessage": {
				int index = request.unpack(RpSearch.RequestMoveToEventMessage.class).getEventIndex();
				move(peer, channel, ch, index < ch.found.size() ? Recorders.time(ch.found.get(index).getDateTime()) : null, true);
				return null;
			}
			case "RequestMoveToFirstMessage":
				move(peer, channel, ch, seek(ch, LocalDateTime.MIN, 1), false);
				return null;
			case "RequestMoveToLastMessage":
				move(peer, channel, ch, seek(ch, LocalDateTime.MAX, -1), false);
				return null;
			case "RequestMoveToPreviousMessage":
				move(peer, channel, ch, ch.at == null ? null : seek(ch, ch.at.minusSeconds(1), -1), false);
				return null;
			case "RequestMoveToNextMessage":
				move(peer, channel, ch, ch.at == null ? null : seek(ch, ch.at.plusSeconds(1), 1), false);
				return null;
			case "RequestMoveToHourMessage":
				move(peer, channel, ch, ch.at == null ? null : ch.at.withMinute(0).withSecond(0), true);
				return null;
			case "RequestPlayMessage":
				play(peer, state, channel, ch, 1);
				return null;
			case "RequestFastforwardMessage":
				return play(peer, state, channel, ch, ch.speed >= 3 && ch.speed < 5 ? ch.speed + 1 : 3);
			case "RequestRewindMessage":
				return play(peer, state, channel, ch, ch.speed <= -3 && ch.speed > -5 ? ch.speed - 1 : -3);
			case "RequestStopMessage":
				ch.speed = 0;
				return null;
			case "ReqeustTimeListMessage": {
				Date date = request.unpack(RpSearch.ReqeustTimeListMessage.class).getDate();
				Set<Integer> hours = new TreeSet<>();
				for (Recorder recorder : ch.recorders()) {
					Day day = recorder.days.get(LocalDate.of(date.getYear(), date.getMonth(), date.getDay()));
					hours.addAll(day == null ? Collections.emptySet() : day.hours);
				}
				peer.send(RpSearch.OnReceiveTimeListMessage.newBuilder().setChannel(channel).addAllHours(hours).build());
				return !hours.isEmpty();
			}
			case "QueryEventMessage":
				query(ch, request.unpack(RpSearch.QueryEventMessage.class));
				page(peer, channel, ch);
				return null;
			case "QueryEventNextMessage":
				page(peer, channel, ch);
				return null;
			case "QueryEventStopMessage":
				ch.found.clear();
				ch.shown = 0;
				return null;
			default:
				// PTZ in playback moves nothing that is recorded.
				return null;
		}
	}

	private static int open(Peer peer, State state, Site site, RDisconnectReason refused, TreeMap<Integer, Cam> cams) {
		int channel = state.next++;
		if (refused != null) {
			peer.send(RpSearch.OnDisconnectedMessage.newBuilder().setChannel(channel).setReason(refused).build());
			return channel;
		}
		Channel ch = new Channel(site, cams);
		state.channels.put(channel, ch);
		if (site instanceof Recorder && ((Recorder) site).twoFA && !((Recorder) site).phones.isEmpty()) {
			// 2FA: the recorder lets the search connect once this phone has verified through its admin port.
			peer.send(RpSearch.OnTwoFAVerificationWaitingMessage.newBuilder().setChannel(channel).setIsSearchWaiting(true).build());
			((Recorder) site).verifying.add(() -> peer.later(() -> {
				if (state.channels.get(channel) == ch) {
					peer.send(RpSearch.OnTwoFAVerificationWaitingMessage.newBuilder().setChannel(channel).setIsSearchWaiting(false).build());
					connected(peer, channel, ch);
				}
			}, 0));
			return channel;
		}
		connected(peer, channel, ch);
		return channel;
	}

	private static void connected(Peer peer, int channel, Channel ch) {
		Site site = ch.site;
		TreeMap<Integer, Cam> cams = ch.cams;
		// Statuses, dates and events come first: the app reads them when told it is connected.
		cams.forEach((camera, cam) -> peer.send(RpSearch.OnCameraStatusLoadedMessage.newBuilder().setCameraStatus(cam.status(channel, camera)).build()));
		Set<LocalDate> dates = new TreeSet<>();
		Set<Integer> events = new TreeSet<>();
		for (Recorder recorder : ch.recorders()) {
			dates.addAll(recorder.days.keySet());
			for (Day day : recorder.days.values()) {
				for (Event event : day.events) {
					// Labelled events (100000000) are no REvent: RjControlSearch would list them as null.
					if (REvent.forNumber(event.getType()) != null) {
						events.add(event.getType());
					}
				}
			}
		}
		RpSearch.OnReceiveDateListMessage.Builder list = RpSearch.OnReceiveDateListMessage.newBuilder().setChannel(channel);
		for (LocalDate date : dates) {
			list.addDateList(Date.newBuilder().setYear(date.getYear()).setMonth(date.getMonthValue()).setDay(date.getDayOfMonth()));
		}
		peer.send(list.build());
		peer.send(RpSearch.OnReceiveSupportedEventsMessage.newBuilder().setChannel(channel).addAllEvents(events).build());
		peer.send(RpSearch.OnConnectedMessage.newBuilder().setChannel(channel).setDeviceInfo(site.info.toBuilder().setCameraCount(cams.size()))
				.setFunctionInfo(site instanceof Recorder ? ((Recorder) site).search : SearchFunctionInfo.getDefaultInstance()).build());
	}

	/** The recorded second of the channel's recorders nearest to {@code t} in the direction {@code step} (0: t itself), or null. */
	private static LocalDateTime seek(Channel ch, LocalDateTime t, int step) {
		LocalDateTime best = null;
		for (Recorder recorder : ch.recorders()) {
			LocalDateTime found = recorder.seek(t, step);
			if (found != null && (best == null || (step > 0 ? found.isBefore(best) : found.isAfter(best)))) {
				best = found;
			}
		}
		return best;
	}

	/** Moves to {@code t} (or the nearest recorded second when {@code adjacent}) and shows it, or tells there is no frame. */
	private static void move(Peer peer, int channel, Channel ch, LocalDateTime t, boolean adjacent) {
		LocalDateTime to = t == null ? null : seek(ch, t, adjacent ? 1 : 0);
		if (to == null && adjacent && t != null) {
			to = seek(ch, t, -1);
		}
		if (to == null) {
			ch.speed = 0;
			peer.send(RpSearch.OnNoFrameLoadedMessage.newBuilder().setChannel(channel)
					.setDateTime(t == null ? DateTime.getDefaultInstance() : Recorders.dateTime(t)).setNoFrameType(NoFrameType.NO_FRAME_TYPE_NOT_FOUND).build());
			return;
		}
		ch.at = to;
		show(peer, channel, ch);
	}

	/** A frame of each active listed camera recorded at the play position. */
	private static void show(Peer peer, int channel, Channel ch) {
		if (ch.at == null) {
			return;
		}
		for (int camera : ch.viewed) {
			Cam cam = ch.cams.get(camera);
			if (cam.active() && cam.recorder.recorded(ch.at)) {
				peer.send(RpSearch.OnFrameLoadedMessage.newBuilder().setChannel(channel).setFrame(Render.show(channel, camera, cam, ch.at)).build());
				peer.send(RpSearch.OnRecvFrameFromNetworkMessage.newBuilder().setChannel(channel).setCamera(camera).build());
			}
		}
	}

	/** Plays at the speed {@code code} (1, 3..5 forward, -3..-5 back) from the position, or the first recorded second. */
	private static int play(Peer peer, State state, int channel, Channel ch, int code) {
		if (ch.at == null) {
			move(peer, channel, ch, seek(ch, LocalDateTime.MIN, 1), false);
			if (ch.at == null) {
				return code;
			}
		} else {
			show(peer, channel, ch);
		}
		ch.speed = code;
		if (!state.playing) {
			state.playing = true;
			peer.later(() -> tick(peer, state), FRAME_MS);
		}
		return code;
	}

	/** Each second: every playing channel moves by its speed (1x, or 2x, 4x, 8x for codes 3..5). */
	private static void tick(Peer peer, State state) {
		state.playing = false;
		state.channels.forEach((channel, ch) -> {
			if (ch.speed == 0) {
				return;
			}
			int step = Integer.signum(ch.speed);
			LocalDateTime next = seek(ch, ch.at.plusSeconds(step * (Math.abs(ch.speed) == 1 ? 1 : 1 << (Math.abs(ch.speed) - 2))), step);
			if (next == null) {
				ch.speed = 0;
				peer.send(RpSearch.OnNoFrameLoadedMessage.newBuilder().setChannel(channel).setDateTime(Recorders.dateTime(ch.at))
						.setNoFrameType(NoFrameType.NO_FRAME_TYPE_END_OUT_OF_SCOPE_PLAYED).build());
				return;
			}
			ch.at = next;
			show(peer, channel, ch);
			state.playing = true;
		});
		if (state.playing) {
			peer.later(() -> tick(peer, state), FRAME_MS);
		}
	}

	/** The events of the channel's recorders in the query's range, cameras and types, newest first. */
	private static void query(Channel ch, RpSearch.QueryEventMessage m) {
		LocalDateTime from = Recorders.time(m.getBeginDateTime());
		LocalDateTime to = Recorders.time(m.getEndDateTime());
		List<Event> found = new ArrayList<>();
		for (Recorder recorder : ch.recorders()) {
			for (Day day : recorder.days.values()) {
				for (Event event : day.events) {
					LocalDateTime t = Recorders.time(event.getDateTime());
					if ((from == null || !t.isBefore(from)) && (to == null || !t.isAfter(to))
							&& (m.getEventsCount() == 0 || m.getEventsList().contains(event.getType()))
							&& (m.getCamerasCount() == 0 || event.getAssociatedChannelCount() == 0
									|| !Collections.disjoint(m.getCamerasList(), event.getAssociatedChannelList()))) {
						found.add(event);
					}
				}
			}
		}
		found.sort(Comparator.comparing((Event event) -> Recorders.time(event.getDateTime())).reversed());
		ch.found.clear();
		for (Event event : found) {
			ch.found.add(event.toBuilder().setIndex(ch.found.size()).build());
		}
		ch.shown = 0;
	}

	/** The events found so far and one page more (EventSearchListActivity reads a longer list as more). */
	private static void page(Peer peer, int channel, Channel ch) {
		ch.shown = Math.min(ch.found.size(), ch.shown + EVENT_PAGE);
		peer.send(RpSearch.OnReceiveEventListMessage.newBuilder().setChannel(channel).addAllEventList(ch.found.subList(0, ch.shown)).build());
	}
}
