package stub.redx;

import com.google.protobuf.Any;
import com.google.protobuf.InvalidProtocolBufferException;
import com.zennenor.android.redx.rp.RpServiceAdmin;
import com.zennenor.android.redx.rp.RpServiceMoka;
import com.zennenor.android.redx.rp.RpStruct.ActionAck;
import com.zennenor.android.redx.rp.RpStruct.DeviceConnectInfo;
import com.zennenor.android.redx.rp.RpType.RDisconnectReason;

import java.util.Map;
import java.util.TreeMap;

import stub.redx.NativeLibrary.Peer;
import stub.redx.Recorders.Cam;
import stub.redx.Recorders.Server;

/**
 * Stand-in for the recorder SDK's native library REDX_jni, which can't be had here: the service
 * (INEX) answers of RjServiceAdmin (login, authorities, devices and layouts, action-acks, push on/off)
 * and RjServiceMoka (the phone as a camera of the service).
 */
final class Service {
	/** Per peer: the server logged in to (null: none), its channel and the phone's id. */
	private static final class State {
		int next;
		Server server;
		int channel = -1;
		String phone;
	}

	private Service() {
	}

	/** The service cameras of {@code guids} (GUIDs by camera number) that the server has. */
	static TreeMap<Integer, Cam> cams(Server server, Map<Integer, String> guids) {
		TreeMap<Integer, Cam> cams = new TreeMap<>();
		guids.forEach((camera, guid) -> {
			if (server.cameras.containsKey(guid)) {
				cams.put(camera, server.cameras.get(guid));
			}
		});
		return cams;
	}

	static Object admin(Peer peer, Any request) throws InvalidProtocolBufferException {
		State state = peer.state(State::new);
		String type = NativeLibrary.type(request);
		if (type.equals("ConnectMessage")) {
			RpServiceAdmin.ConnectMessage m = request.unpack(RpServiceAdmin.ConnectMessage.class);
			DeviceConnectInfo c = m.getConnectInfo();
			Recorders data = Recorders.get();
			Server server = data.find(data.servers, c);
			RDisconnectReason refused = Recorders.refusal(server, c);
			if (refused != null) {
				peer.send(RpServiceAdmin.OnDisconnectedMessage.newBuilder().setReason(refused).build());
				return -1;
			}
			state.server = server;
			state.channel = state.next++;
			state.phone = m.getUuid();
			peer.send(RpServiceAdmin.OnConnectedMessage.newBuilder().setChannel(state.channel).setAdminServiceGuid(server.guid).build());
			// A monitoring login also gets the action-acks the operator has not checked yet.
			if (m.getMonitorAutoConnect()) {
				for (ActionAck ack : server.acks.values()) {
					if (!ack.getIsUserChecked()) {
						peer.send(RpServiceAdmin.OnActionAckLoadedMessage.newBuilder().setActionAck(ack).build());
					}
				}
			}
			return state.channel;
		}
		Server server = state.server;
		if (server == null) {
			return null;
		}
		switch (type) {
			case "IsConnectedMessage":
				return request.unpack(RpServiceAdmin.IsConnectedMessage.class).getChannel() == state.channel;
			case "DisconnectMessage":
				if (request.unpack(RpServiceAdmin.DisconnectMessage.class).getChannel() == state.channel) {
					state.server = null;
					peer.send(RpServiceAdmin.OnDisconnectedMessage.newBuilder().setReason(RDisconnectReason.RDISCONNECT_REASON_LOGOUT).build());
				}
				return null;
			case "GetUserAuthorityMessage":
				peer.send(RpServiceAdmin.OnUserAuthorityMessage.newBuilder().addAllAuthorities(server.authorities).build());
				return null;
			case "GetDeviceLayoutListMessage":
				peer.send(RpServiceAdmin.OnDeviceLayoutListMessage.newBuilder().addAllRootDevices(server.devices)
						.addAllRootLayouts(server.layouts).build());
				return null;
			case "RequestActionAckMessage":
			case "SendActionAckMessage": {
				// Both carry the event key as field 1; a request loads the ack, sending an ack checks it
				// (the phone holds it already, so it is not loaded again).
				int key = RpServiceAdmin.RequestActionAckMessage.parseFrom(request.getValue()).getEventKey();
				ActionAck ack = server.acks.get(key);
				if (ack == null) {
					return false;
				}
				if (type.equals("SendActionAckMessage")) {
					server.acks.put(key, ack.toBuilder().setIsUserChecked(true).build());
				} else {
					peer.send(RpServiceAdmin.OnActionAckLoadedMessage.newBuilder().setActionAck(ack).build());
				}
				return true;
			}
			case "SendPushNotificationEnableMessage":
				server.push.put(state.phone, request.unpack(RpServiceAdmin.SendPushNotificationEnableMessage.class).getEnable());
				return null;
			case "SendRequestQueryPushNotificationMessage":
				peer.send(RpServiceAdmin.OnRecvResponseQueryPushNotificationMessage.newBuilder()
						.setEnable(server.push.getOrDefault(state.phone, false)).build());
				return true;
			default:
				return null;
		}
	}

	static Object moka(Peer peer, Any request) throws InvalidProtocolBufferException {
		State state = peer.state(State::new);
		switch (NativeLibrary.type(request)) {
			case "ConnectMessage":
				state.channel = state.next++;
				peer.send(RpServiceMoka.OnConnectedMessage.newBuilder().setChannel(state.channel).build());
				peer.send(RpServiceMoka.OnNotifyMobileReadyMessage.newBuilder().setChannel(state.channel).build());
				return true;
			case "DisconnectMessage":
				peer.send(RpServiceMoka.OnDisconnectedMessage.newBuilder().setChannel(state.channel)
						.setReason(RDisconnectReason.RDISCONNECT_REASON_LOGOUT).build());
				state.channel = -1;
				return true;
			case "SendInstantRecordMessage": {
				RpServiceMoka.SendInstantRecordMessage m = request.unpack(RpServiceMoka.SendInstantRecordMessage.class);
				peer.send(RpServiceMoka.OnMobileInstantRecordMessage.newBuilder().setChannel(m.getChannel()).setRecord(m.getRecord()).build());
				return state.channel >= 0;
			}
			case "SendRequestAudioOutStopMessage": {
				RpServiceMoka.SendRequestAudioOutStopMessage m = request.unpack(RpServiceMoka.SendRequestAudioOutStopMessage.class);
				peer.send(RpServiceMoka.OnAudioOutStop.newBuilder().setChannel(m.getChannel()).setNumber(m.getNumber()).build());
				return state.channel >= 0;
			}
			default:
				// Frames, audio and codec settings the phone sends are taken while connected.
				return state.channel >= 0;
		}
	}
}
