/*
 * Answers each live-view request by its type name, keeping per-peer connection state and replying
 * through the peer's send. Every connect attempt takes the next channel number, including refused
 * ones, but only accepted ones are stored. A new camera list replaces every channel's viewed set,
 * sends frames at once, and starts a timer chain FRAME_MS apart that ends when another list bumps
 * the stream number or no channels remain. A camera keeps getting frames while it is active and
 * its count of sent frames, raised before the check, stays within its frames(). Talking is claimed
 * on the recorder as a "handle/channel/camera" string, so only one talker holds it at a time.
 */
package stub.redx;

import android.os.SystemClock;

import com.google.protobuf.Any;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.zennenor.android.redx.rp.RpStruct.ChannelSet;
import com.zennenor.android.redx.rp.RpStruct.DeviceConnectInfo;
import com.zennenor.android.redx.rp.RpStruct.Frame;
import com.zennenor.android.redx.rp.RpStruct.NetworkUsage;
import com.zennenor.android.redx.rp.RpStruct.ProfileInfo;
import com.zennenor.android.redx.rp.RpStruct.WatchStatus;
import com.zennenor.android.redx.rp.RpType.OsdInfoType;
import com.zennenor.android.redx.rp.RpType.PtzCommand;
import com.zennenor.android.redx.rp.RpType.RDisconnectReason;
import com.zennenor.android.redx.rp.RpType.SyraRaCommand;
import com.zennenor.android.redx.rp.RpType.SyraRaResult;
import com.zennenor.android.redx.rp.RpType.SyraRaStatus;
import com.zennenor.android.redx.rp.RpWatch;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import stub.redx.NativeLibrary.Peer;
import stub.redx.Recorders.Cam;
import stub.redx.Recorders.Recorder;
import stub.redx.Recorders.Server;
import stub.redx.Recorders.Site;

/**
 * Stand-in for the recorder SDK's native library REDX_jni, which can't be had here: the live view
 * answers of RjControlWatch. A connection streams one frame a second (by the looper's clock) of each
 * active camera the app listed (until the camera's "frames" are sent: then its stream stalls), and
 * answers status, PTZ, audio, alarm-out and self-guard requests.
 */
final class Watch {
	static final long FRAME_MS = 1000;

	/** One connection: its cameras by number and what the app asked of them. */
	private static final class Channel {
		final Site site;
		/** The recorder of a direct connection; null for a service stream. */
		final Recorder recorder;
		final TreeMap<Integer, Cam> cams;
		final Set<Integer> viewed = new TreeSet<>();
		final Set<Integer> receiving = new HashSet<>();
		final Map<Integer, OsdInfoType> osd = new HashMap<>();
		/** Frames sent of each camera. */
		final Map<Integer, Integer> sent = new HashMap<>();
		final LocalDateTime start = LocalDateTime.now();
		final long since = SystemClock.uptimeMillis();
		boolean audio;

		Channel(Site site, TreeMap<Integer, Cam> cams) {
			this.site = site;
			this.recorder = site instanceof Recorder ? (Recorder) site : null;
			this.cams = cams;
		}

		LocalDateTime now() {
			return start.plusSeconds((SystemClock.uptimeMillis() - since) / 1000).withNano(0);
		}
	}

	private static final class State {
		int next;
		final TreeMap<Integer, Channel> channels = new TreeMap<>();
		/** The running stream's number: a tick of an older one (or one the looper dropped between tests) ends. */
		int stream;
	}

	private Watch() {
	}

	static Object answer(Peer peer, Any request) throws InvalidProtocolBufferException {
		Recorders data = Recorders.get();
		State state = peer.state(State::new);
		switch (NativeLibrary.type(request)) {
			case "ConnectDeviceMessage": {
				DeviceConnectInfo c = request.unpack(RpWatch.ConnectDeviceMessage.class).getConnectInfo();
				Recorder recorder = data.find(data.recorders, c);
				return open(peer, state, recorder, Recorders.refusal(recorder, c), recorder == null ? null : recorder.cams());
			}
			case "ConnectStreamingMessage": {
				RpWatch.ConnectStreamingMessage m = request.unpack(RpWatch.ConnectStreamingMessage.class);
				Server server = data.server(m.getStreamingGuid());
				return server == null ? -1 : open(peer, state, server, null, Service.cams(server, m.getCameraMapMap()));
			}
			case "DisconnectMessage": {
				int channel = request.unpack(RpWatch.DisconnectMessage.class).getChannel();
				Channel ch = state.channels.remove(channel);
				if (ch != null) {
					stopTalking(peer, ch);
					peer.send(RpWatch.OnDisconnectedMessage.newBuilder().setChannel(channel).setReason(RDisconnectReason.RDISCONNECT_REASON_LOGOUT).build());
				}
				return null;
			}
			case "SetCameraListMessage":
				for (Channel ch : state.channels.values()) {
					ch.viewed.clear();
				}
				for (ChannelSet set : request.unpack(RpWatch.SetCameraListMessage.class).getChannelSetsList()) {
					Channel ch = state.channels.get(set.getChannel());
					if (ch != null && ch.cams.containsKey(set.getCamera())) {
						ch.viewed.add(set.getCamera());
					}
				}
				frames(peer, state);
				int stream = ++state.stream;
				peer.later(() -> stream(peer, state, stream), FRAME_MS);
				return true;
			case "RequestRemoteStatusMesssage": {
				int channel = request.unpack(RpWatch.RequestRemoteStatusMesssage.class).getChannel();
				Channel ch = state.channels.get(channel);
				if (ch == null) {
					return false;
				}
				peer.send(status(channel, ch));
				if (ch.recorder != null && !ch.recorder.sensors.isEmpty()) {
					peer.send(RpWatch.OnRecvTemperatureSensorInfoMessage.newBuilder().setChannel(channel).addAllSensors(ch.recorder.sensors).build());
				}
				return true;
			}
			case "RequestProfileDataMessage":
				peer.send(RpWatch.OnRecvProfileData.newBuilder().setInfo(ProfileInfo.getDefaultInstance()).build());
				return null;
			case "RequestNetworkUsageMessage":
				peer.send(RpWatch.OnNetworkUsageMessage.newBuilder().setUsage(NetworkUsage.newBuilder().setBytes(peer.received)).build());
				return null;
			case "RequestPTZPresetListMessage": {
				RpWatch.RequestPTZPresetListMessage m = request.unpack(RpWatch.RequestPTZPresetListMessage.class);
				Cam cam = cam(state, m.getChannel(), m.getCamera());
				if (cam != null) {
					peer.send(RpWatch.OnRecvPTZPresetListMessage.newBuilder().setChannel(m.getChannel())
							.addAllPresets(cam.recorder.presets.get(cam.index)).build());
				}
				return null;
			}
			case "SetPTZMessage": {
				RpWatch.SetPTZMessage m = request.unpack(RpWatch.SetPTZMessage.class);
				Channel ch = state.channels.get(m.getChannel());
				// Lens reset and one-push focus show on the camera's next frame.
				if (ch != null && m.getCommand() == PtzCommand.PTZ_COMMAND_LENS_RESET) {
					ch.osd.put(m.getCamera(), OsdInfoType.OSD_INFO_TYPE_LENS_RESET);
				} else if (ch != null && m.getCommand() == PtzCommand.PTZ_COMMAND_FOCUS_ONEPUSH) {
					ch.osd.put(m.getCamera(), OsdInfoType.OSD_INFO_TYPE_AUTO_FOCUS);
				}
				return null;
			}
			case "IsPTZAbfMessage": {
				RpWatch.IsPTZAbfMessage m = request.unpack(RpWatch.IsPTZAbfMessage.class);
				Cam cam = cam(state, m.getChannel(), m.getCamera());
				return cam != null && (cam.recorder.cameras.get(cam.index).getPtzFunctionBitmask() & 256) != 0;
			}
			case "ConnectAudioMessage": {
				int channel = request.unpack(RpWatch.ConnectAudioMessage.class).getChannel();
				Channel ch = state.channels.get(channel);
				boolean audio = ch != null && ch.recorder != null && (ch.recorder.audioIn || ch.recorder.audioOut || hasCameraAudio(ch));
				if (audio) {
					ch.audio = true;
					peer.send(RpWatch.OnAudioConnectedMessage.newBuilder().setChannel(channel).build());
				}
				return audio;
			}
			case "DisconnectAudioMessage": {
				int channel = request.unpack(RpWatch.DisconnectAudioMessage.class).getChannel();
				Channel ch = state.channels.get(channel);
				if (ch != null && ch.audio) {
					ch.audio = false;
					ch.receiving.clear();
					stopTalking(peer, ch);
					peer.send(RpWatch.OnAudioDisconnectedMessage.newBuilder().setChannel(channel).setReason(RDisconnectReason.RDISCONNECT_REASON_LOGOUT).build());
				}
				return null;
			}
			case "RequestReceivingAudioOpenMessage": {
				RpWatch.RequestReceivingAudioOpenMessage m = request.unpack(RpWatch.RequestReceivingAudioOpenMessage.class);
				Channel ch = state.channels.get(m.getChannel());
				Cam cam = cam(state, m.getChannel(), m.getCamera());
				if (ch == null || !ch.audio || !(ch.recorder.audioIn || cam != null && cam.recorder.cameras.get(cam.index).getIsSupportAudioIn())) {
					return false;
				}
				ch.receiving.add(m.getCamera());
				peer.send(RpWatch.OnReceivingAudioOpenedMessage.newBuilder().setChannel(m.getChannel()).setCamera(m.getCamera())
						.setAudioFormat(ch.recorder.audio).build());
				// The recorder hears silence until the app talks to it.
				peer.send(RpWatch.OnAudioDataLoadedMessage.newBuilder().setChannel(m.getChannel()).setCamera(m.getCamera())
						.setData(ByteString.copyFrom(new byte[ch.recorder.audio.getOutputSize()])).build());
				return true;
			}
			case "RequestReceivingAudioCloseMessage": {
				RpWatch.RequestReceivingAudioCloseMessage m = request.unpack(RpWatch.RequestReceivingAudioCloseMessage.class);
				Channel ch = state.channels.get(m.getChannel());
				if (ch == null || !ch.receiving.remove(m.getCamera())) {
					return false;
				}
				peer.send(RpWatch.OnReceivingAudioClosedMessage.newBuilder().setChannel(m.getChannel()).setCamera(m.getCamera()).build());
				return true;
			}
			case "RequestSendingAudioOpenMessage": {
				RpWatch.RequestSendingAudioOpenMessage m = request.unpack(RpWatch.RequestSendingAudioOpenMessage.class);
				Channel ch = state.channels.get(m.getChannel());
				Cam cam = cam(state, m.getChannel(), m.getCamera());
				if (ch == null || !ch.audio) {
					return false;
				}
				// One talker at a time per recorder.
				String me = talker(peer, m.getChannel(), m.getCamera());
				boolean available = (ch.recorder.audioOut || cam != null && cam.recorder.cameras.get(cam.index).getIsSupportAudioOut())
						&& (ch.recorder.talking == null || ch.recorder.talking.equals(me));
				if (available) {
					ch.recorder.talking = me;
				}
				peer.send(RpWatch.OnSendingAudioOpenedMessage.newBuilder().setChannel(m.getChannel()).setCamera(m.getCamera())
						.setAvailable(available).setAudioFormat(ch.recorder.audio).build());
				return true;
			}
			case "RequestSendingAudioCloseMessage": {
				RpWatch.RequestSendingAudioCloseMessage m = request.unpack(RpWatch.RequestSendingAudioCloseMessage.class);
				Channel ch = state.channels.get(m.getChannel());
				if (ch == null || !ch.audio || !talker(peer, m.getChannel(), m.getCamera()).equals(ch.recorder.talking)) {
					return false;
				}
				ch.recorder.talking = null;
				peer.send(RpWatch.OnSendingAudioClosedMessage.newBuilder().setChannel(m.getChannel()).setCamera(m.getCamera()).build());
				return true;
			}
			case "SendAudioDataMessage": {
				// What the app says comes back on the camera it listens to (the recorder's speaker is near its mic).
				RpWatch.SendAudioDataMessage m = request.unpack(RpWatch.SendAudioDataMessage.class);
				Channel ch = state.channels.get(m.getChannel());
				if (ch != null && ch.audio && talker(peer, m.getChannel(), m.getCamera()).equals(ch.recorder.talking)
						&& ch.receiving.contains(m.getCamera())) {
					peer.send(RpWatch.OnAudioDataLoadedMessage.newBuilder().setChannel(m.getChannel()).setCamera(m.getCamera())
							.setData(m.getData()).build());
				}
				return null;
			}
			case "SetAlarmOutMessage": {
				RpWatch.SetAlarmOutMessage m = request.unpack(RpWatch.SetAlarmOutMessage.class);
				Channel ch = state.channels.get(m.getChannel());
				Cam out = m.getAlarmGuidString().isEmpty() ? ch == null || ch.recorder == null ? null : new Cam(ch.recorder, m.getAlarmId())
						: byGuid(data, m.getAlarmGuidString());
				if (out != null && out.index >= 0 && out.index < out.recorder.alarms.length) {
					out.recorder.alarms[out.index] = m.getIsOn();
				}
				return null;
			}
			case "SetBeepControlMessage": {
				RpWatch.SetBeepControlMessage m = request.unpack(RpWatch.SetBeepControlMessage.class);
				Channel ch = state.channels.get(m.getChannel());
				Cam device = byGuid(data, m.getDeviceGuidString());
				if (device != null || ch != null && ch.recorder != null) {
					(device != null ? device.recorder : ch.recorder).beep = m.getIsOn();
				}
				return null;
			}
			case "SendDeviceControlSirenOffMessage": {
				Channel ch = state.channels.get(request.unpack(RpWatch.SendDeviceControlSirenOffMessage.class).getChannel());
				if (ch == null || ch.recorder == null || !ch.recorder.info.getIsSupportSyraRa()) {
					return false;
				}
				ch.recorder.siren = false;
				return true;
			}
			case "RequestSyraRaCommandMessage": {
				RpWatch.RequestSyraRaCommandMessage m = request.unpack(RpWatch.RequestSyraRaCommandMessage.class);
				Channel ch = state.channels.get(m.getChannel());
				if (ch == null || ch.recorder == null || !ch.recorder.info.getIsSupportSyraRa()) {
					return false;
				}
				selfGuard(peer, m.getChannel(), ch.recorder, m.getCommand());
				return true;
			}
			default:
				// Advanced PTZ and preset moves show nothing the SDK reports; CRM control is not played.
				return request.getTypeUrl().endsWith("CrmRemoteControlMessage") ? false : null;
		}
	}

	/** RjControlWatch.nativeSendAudio: the same as sendAudioData. */
	static void audio(Peer peer, int channel, int camera, byte[] data, int length) throws InvalidProtocolBufferException {
		answer(peer, Any.pack(RpWatch.SendAudioDataMessage.newBuilder().setChannel(channel).setCamera(camera)
				.setData(ByteString.copyFrom(data, 0, length)).build(), "Rp"));
	}

	private static int open(Peer peer, State state, Site site, RDisconnectReason refused, TreeMap<Integer, Cam> cams) {
		int channel = state.next++;
		if (refused != null) {
			peer.send(RpWatch.OnDisconnectedMessage.newBuilder().setChannel(channel).setReason(refused).build());
			return channel;
		}
		Channel ch = new Channel(site, cams);
		state.channels.put(channel, ch);
		peer.send(RpWatch.OnConnectedMessage.newBuilder().setChannel(channel).setDeviceInfo(site.info.toBuilder().setCameraCount(cams.size())).build());
		peer.send(status(channel, ch));
		return channel;
	}

	private static RpWatch.OnStatusLoadedMessage status(int channel, Channel ch) {
		WatchStatus.Builder status = WatchStatus.newBuilder();
		ch.cams.forEach((camera, cam) -> status.addCameraStatus(cam.status(channel, camera)));
		if (ch.recorder != null) {
			status.addAllAlarmOutDevices(ch.recorder.alarmOuts).addAllRemoteSupport(ch.recorder.supports);
		}
		return RpWatch.OnStatusLoadedMessage.newBuilder().setChannel(channel).setWatchStatus(status).build();
	}

	private static Cam cam(State state, int channel, int camera) {
		Channel ch = state.channels.get(channel);
		return ch == null ? null : ch.cams.get(camera);
	}

	private static boolean hasCameraAudio(Channel ch) {
		for (Cam cam : ch.cams.values()) {
			if (cam.recorder.cameras.get(cam.index).getIsSupportAudioIn() || cam.recorder.cameras.get(cam.index).getIsSupportAudioOut()) {
				return true;
			}
		}
		return false;
	}

	private static String talker(Peer peer, int channel, int camera) {
		return peer.handle + "/" + channel + "/" + camera;
	}

	/** Ends this peer's talking to the connection's recorder, if it talks. */
	private static void stopTalking(Peer peer, Channel ch) {
		if (ch.recorder != null && ch.recorder.talking != null && ch.recorder.talking.startsWith(peer.handle + "/")) {
			ch.recorder.talking = null;
		}
	}

	/** The camera, alarm out or device of a service GUID, or null. */
	private static Cam byGuid(Recorders data, String guid) {
		Server server = data.server(guid);
		return server == null ? null : server.byGuid.get(guid);
	}

	private static void selfGuard(Peer peer, int channel, Recorder recorder, SyraRaCommand command) {
		if (command == SyraRaCommand.SELF_GUARD_COMMAND_QUERY_STATUS) {
			peer.send(RpWatch.OnRecvSyraRaStatusMessage.newBuilder().setChannel(channel).setStatus(recorder.guard).build());
			return;
		}
		// A plain start fails while a door is open; a forced start arms anyway.
		SyraRaResult result = SyraRaResult.SELF_GUARD_RESULT_SUCCESS;
		if (command == SyraRaCommand.SELF_GUARD_COMMAND_START && recorder.doorOpen) {
			result = SyraRaResult.SELF_GUARD_RESULT_FAIL_DOOR_OPEN;
		} else if (command == SyraRaCommand.SELF_GUARD_COMMAND_STOP) {
			recorder.guard = SyraRaStatus.SELF_GUARD_STATUS_GUARD_OFF;
		} else if (command != SyraRaCommand.UNRECOGNIZED) {
			recorder.guard = SyraRaStatus.SELF_GUARD_STATUS_GUARD_ON;
		}
		peer.send(RpWatch.OnRecvSyraRaCommandResponseMessage.newBuilder().setChannel(channel).setCommand(command).setResult(result).build());
	}

	/** One frame of each active listed camera, at the recorder's time now. */
	private static void frames(Peer peer, State state) {
		state.channels.forEach((channel, ch) -> {
			for (int camera : ch.viewed) {
				Cam cam = ch.cams.get(camera);
				if (cam.active() && ch.sent.merge(camera, 1, Integer::sum) <= cam.frames()) {
					Frame frame = Render.show(channel, camera, cam, ch.now());
					OsdInfoType osd = ch.osd.remove(camera);
					peer.send(RpWatch.OnFrameLoadedMessage.newBuilder().setChannel(channel)
							.setFrame(osd == null ? frame : frame.toBuilder().setOsdInfoType(osd).build()).build());
					peer.send(RpWatch.OnRecvFrameFromNetworkMessage.newBuilder().setChannel(channel).setCamera(camera).build());
				}
			}
		});
	}

	private static void stream(Peer peer, State state, int stream) {
		if (stream != state.stream || state.channels.isEmpty()) {
			return;
		}
		frames(peer, state);
		peer.later(() -> stream(peer, state, stream), FRAME_MS);
	}
}
