package stub.redx;

import com.google.protobuf.Any;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.zennenor.android.redx.rp.RpAdmin;
import com.zennenor.android.redx.rp.RpScan;
import com.zennenor.android.redx.rp.RpStruct.DeviceConnectInfo;
import com.zennenor.android.redx.rp.RpStruct.DeviceInfo;
import com.zennenor.android.redx.rp.RpStruct.ScanInfo;
import com.zennenor.android.redx.rp.RpType.AddressType;
import com.zennenor.android.redx.rp.RpType.RDisconnectReason;
import com.zennenor.android.redx.rp.RpType.ScanType;
import com.zennenor.android.redx.rp.RpType.TwoFARegisterFailReason;
import com.zennenor.android.redx.rp.RpType.TwoFAResult;
import com.zennenor.android.redx.rp.RpType.TwoFAVerifyFailReason;

import java.util.HashMap;
import java.util.Map;

import stub.redx.NativeLibrary.Peer;
import stub.redx.Recorders.Recorder;
import stub.redx.Recorders.Site;

/**
 * Stand-in for the recorder SDK's native library REDX_jni, which can't be had here: the answers of
 * RjScan (scan by address or FEN name, authenticate) and RjAdmin (connect, 2FA register and verify).
 */
final class ScanAdmin {
	/** Per peer: the current scan (a cancel drops its answers) and the admin connections. */
	private static final class State {
		int scan;
		int next;
		final Map<Integer, Recorder> channels = new HashMap<>();
	}

	private ScanAdmin() {
	}

	static Object answer(Peer peer, Any request) throws InvalidProtocolBufferException {
		Recorders data = Recorders.get();
		State state = peer.state(State::new);
		switch (NativeLibrary.type(request)) {
			case "RequestScanMessage": {
				ScanInfo scan = request.unpack(RpScan.RequestScanMessage.class).getScanInfo();
				boolean fen = scan.getScanType() == ScanType.SCAN_TYPE_FEN;
				Site site = data.find(data.sites(), scan.getAddress(), scan.getPort(), fen, scan.getFenServerAddress(), scan.getFenServerPort());
				state.scan++;
				if (site != null) {
					DeviceInfo.Builder info = site.info.toBuilder();
					if (fen) {
						info.setAddress(scan.getAddress()).setAddressType(AddressType.ADDRESS_TYPE_FEN)
								.setFenServerAddress(scan.getFenServerAddress()).setFenServerPort(scan.getFenServerPort());
					}
					reply(peer, state, RpScan.OnDeviceScannedMessage.newBuilder().setScanType(scan.getScanType()).setDeviceInfo(info).build());
				}
				reply(peer, state, RpScan.OnScanFinishedMessage.newBuilder().setScanType(scan.getScanType()).build());
				return null;
			}
			case "RequestAuthenticateMessage": {
				DeviceInfo asked = request.unpack(RpScan.RequestAuthenticateMessage.class).getDeviceInfo();
				boolean fen = asked.getAddressType() == AddressType.ADDRESS_TYPE_FEN;
				Site site = data.find(data.sites(), asked.getAddress(), asked.getPortWatch(), fen, asked.getFenServerAddress(), asked.getFenServerPort());
				if (site == null) {
					return false;
				}
				boolean accepted = site.accepts(asked.getUserId(), asked.getUserPw(), asked.getIsPasswordEncrypted());
				DeviceInfo.Builder info = site.info.toBuilder().setUserId(asked.getUserId()).setUserPw(asked.getUserPw())
						.setIsPasswordEncrypted(asked.getIsPasswordEncrypted()).setIsAuthenticated(accepted)
						.setAuthFailReason(accepted ? 0 : RDisconnectReason.RDISCONNECT_REASON_AUTH_FAILED_VALUE);
				if (fen) {
					info.setAddress(asked.getAddress()).setAddressType(AddressType.ADDRESS_TYPE_FEN);
				}
				reply(peer, state, RpScan.OnDeviceAuthenticatedMessage.newBuilder().setDeviceInfo(info).build());
				return true;
			}
			case "CancelScanMessage":
			case "CancelAuthenticateMessage":
				state.scan++;
				return null;
			case "ConnectDeviceMessage": {
				DeviceConnectInfo c = request.unpack(RpAdmin.ConnectDeviceMessage.class).getConnectInfo();
				Recorder recorder = data.find(data.recorders, c);
				RDisconnectReason refused = Recorders.refusal(recorder, c);
				int channel = state.next++;
				if (refused == null) {
					state.channels.put(channel, recorder);
					peer.send(RpAdmin.OnConnectedMessage.newBuilder().setChannel(channel).build());
				} else {
					peer.send(RpAdmin.OnDisconnectedMessage.newBuilder().setChannel(channel).setReason(refused).build());
				}
				return channel;
			}
			case "DisconnectDeviceMessage": {
				int channel = request.unpack(RpAdmin.DisconnectDeviceMessage.class).getChannel();
				if (state.channels.remove(channel) != null) {
					peer.send(RpAdmin.OnDisconnectedMessage.newBuilder().setChannel(channel)
							.setReason(RDisconnectReason.RDISCONNECT_REASON_LOGOUT).build());
				}
				return null;
			}
			case "SendTwoFARegisterMessage": {
				RpAdmin.SendTwoFARegisterMessage m = request.unpack(RpAdmin.SendTwoFARegisterMessage.class);
				Recorder recorder = state.channels.get(m.getChannel());
				if (recorder == null) {
					return false;
				}
				TwoFARegisterFailReason why = register(recorder, m.getUUID());
				boolean done = why == TwoFARegisterFailReason.TWOFA_REGISTER_FAIL_REASON_NONE
						|| why == TwoFARegisterFailReason.TWOFA_REGISTER_FAIL_REASON_ALREADY_REGISTERED;
				peer.send(RpAdmin.OnTwoFARegisterResultMessage.newBuilder().setChannel(m.getChannel())
						.setIsRegistered(recorder.phones.contains(m.getUUID())).setResult(result(done)).setFailReason(why).build());
				return true;
			}
			case "SendTwoFAVerficationMessage": {
				RpAdmin.SendTwoFAVerficationMessage m = request.unpack(RpAdmin.SendTwoFAVerficationMessage.class);
				Recorder recorder = state.channels.get(m.getChannel());
				if (recorder == null) {
					return false;
				}
				TwoFAVerifyFailReason why = verify(recorder, m.getUUID());
				if (why == TwoFAVerifyFailReason.TWOFA_VERIFY_FAIL_REASON_NONE) {
					recorder.verifying.forEach(Runnable::run);
					recorder.verifying.clear();
				}
				peer.send(RpAdmin.OnTwoFAVerificationResultMessage.newBuilder().setChannel(m.getChannel())
						.setIsRegistered(recorder.phones.contains(m.getUUID()))
						.setResult(result(why == TwoFAVerifyFailReason.TWOFA_VERIFY_FAIL_REASON_NONE)).setFailReason(why).build());
				return true;
			}
			default:
				return null;
		}
	}

	/** Sends {@code message} unless a cancel or a later scan comes first. */
	private static void reply(Peer peer, State state, Message message) {
		int scan = state.scan;
		peer.later(() -> {
			if (scan == state.scan) {
				peer.send(message);
			}
		}, 0);
	}

	private static TwoFAResult result(boolean ok) {
		return ok ? TwoFAResult.TWOFA_RESULT_OK : TwoFAResult.TWOFA_RESULT_FAIL;
	}

	private static TwoFARegisterFailReason register(Recorder recorder, String phone) {
		if (!recorder.info.getIsSupport2FA()) {
			return TwoFARegisterFailReason.TWOFA_REGISTER_FAIL_REASON_NOT_SUPPORT;
		}
		if (!recorder.twoFA) {
			return TwoFARegisterFailReason.TWOFA_REGISTER_FAIL_REASON_DISABLED;
		}
		if (recorder.phones.contains(phone)) {
			return TwoFARegisterFailReason.TWOFA_REGISTER_FAIL_REASON_ALREADY_REGISTERED;
		}
		if (recorder.phones.size() >= recorder.maxPhones) {
			return TwoFARegisterFailReason.TWOFA_REGISTER_FAIL_REASON_EXCEED_DEVICE_COUNT;
		}
		recorder.phones.add(phone);
		return TwoFARegisterFailReason.TWOFA_REGISTER_FAIL_REASON_NONE;
	}

	private static TwoFAVerifyFailReason verify(Recorder recorder, String phone) {
		if (!recorder.info.getIsSupport2FA()) {
			return TwoFAVerifyFailReason.TWOFA_VERIFY_FAIL_REASON_NOT_SUPPORT;
		}
		if (!recorder.twoFA) {
			return TwoFAVerifyFailReason.TWOFA_VERIFY_FAIL_REASON_DISABLED;
		}
		return recorder.phones.contains(phone) ? TwoFAVerifyFailReason.TWOFA_VERIFY_FAIL_REASON_NONE
				: TwoFAVerifyFailReason.TWOFA_VERIFY_FAIL_REASON_NOT_REGISTERED_DEVICE;
	}
}
