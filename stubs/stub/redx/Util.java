package stub.redx;

import com.google.protobuf.Any;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.util.JsonFormat;
import com.zennenor.android.redx.rp.RpCore;
import com.zennenor.android.redx.rp.RpICM;
import com.zennenor.android.redx.rp.RpPushSender;
import com.zennenor.android.redx.rp.RpStruct.DeviceConnectInfo;
import com.zennenor.android.redx.rp.RpStruct.DeviceInfo;
import com.zennenor.android.redx.rp.RpStruct.LinkParseData;
import com.zennenor.android.redx.rp.RpStruct.QueryData;
import com.zennenor.android.redx.rp.RpStruct.WindowExportData;
import com.zennenor.android.redx.rp.RpType.AddressType;
import com.zennenor.android.redx.rp.RpType.FenResult;
import com.zennenor.android.redx.rp.RpType.LinkType;
import com.zennenor.android.redx.rp.RpType.WindowExportResult;
import com.zennenor.android.redx.rp.RpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stub.redx.NativeLibrary.Peer;
import stub.redx.Recorders.Recorder;

/**
 * Stand-in for the recorder SDK's native library REDX_jni, which can't be had here: RjUtil (Base64,
 * AES-256, links, FEN queries, IoT texts, other apps' export files), RjCore (FEN server, settings),
 * RjICM, RjLog and RjPushSender.
 * Links are the stand-in's own: scheme://kind?address=..&amp;port=..&amp;type=ipv4|fen&amp;user=..&amp;password=..
 * &amp;encrypted=1&amp;fenServer=..&amp;fenPort=..&amp;name=..&amp;channels=0,1&amp;time=2024-05-01T09:15:00&amp;shift=0
 * &amp;adjacent=1&amp;first=1, kind one of watch, search, register, live, play. A pc export file is JSON:
 * {"password": .., "devices": [DeviceInfo, ..]}; an rm3 password is encryptByAES256(password, key + salt).
 */
final class Util {
	private static final String[] KINDS = {"", "", "watch", "search", "register", "live", "play"};

	/** Per peer: RjCore's FEN server and settings, RjICM's key. */
	private static final class State {
		String fenServer = "";
		int fenPort;
		final Map<String, String> config = new HashMap<>();
		String icmKey = "";
	}

	private Util() {
	}

	static Object answer(Peer peer, Any request) throws InvalidProtocolBufferException {
		Recorders data = Recorders.get();
		State state = peer.state(State::new);
		switch (NativeLibrary.type(request)) {
			case "DecodeWithBase64Message":
				return new String(Base64.getDecoder().decode(request.unpack(RpUtil.DecodeWithBase64Message.class).getSrc()), StandardCharsets.UTF_8);
			case "EncodeWithBase64Message":
				return Base64.getEncoder().encodeToString(request.unpack(RpUtil.EncodeWithBase64Message.class).getSrc().getBytes(StandardCharsets.UTF_8));
			case "ParseIoTStringMessage": {
				RpUtil.ParseIoTStringMessage m = request.unpack(RpUtil.ParseIoTStringMessage.class);
				return data.iot(m.getUserType(), m.getIotAdditionalData());
			}
			case "EncryptByAES256Message": {
				RpUtil.EncryptByAES256Message m = request.unpack(RpUtil.EncryptByAES256Message.class);
				return aes(Cipher.ENCRYPT_MODE, m.getSrc(), m.getKey());
			}
			case "DecryptByAES256Message": {
				RpUtil.DecryptByAES256Message m = request.unpack(RpUtil.DecryptByAES256Message.class);
				return aes(Cipher.DECRYPT_MODE, m.getSrc(), m.getKey());
			}
			case "PasswordDecryptMessage": {
				RpUtil.PasswordDecryptMessage m = request.unpack(RpUtil.PasswordDecryptMessage.class);
				return aes(Cipher.DECRYPT_MODE, m.getSrc(), m.getKey() + m.getSalt());
			}
			case "CreateWeblinkMessage": {
				RpUtil.CreateWeblinkMessage m = request.unpack(RpUtil.CreateWeblinkMessage.class);
				DeviceConnectInfo c = m.getConnectInfo();
				boolean fen = c.getAddressType() == AddressType.ADDRESS_TYPE_FEN;
				return m.getScheme() + "://" + (m.getIsWatch() ? "watch" : "search") + "?address=" + encode(c.getAddress())
						+ "&port=" + (m.getScanPort() > 0 ? m.getScanPort() : c.getPort()) + "&type=" + (fen ? "fen" : "ipv4")
						+ "&user=" + encode(c.getUserId()) + "&password=" + encode(c.getUserPw()) + "&encrypted=" + (c.getIsPasswordEncrypted() ? 1 : 0)
						+ (fen ? "&fenServer=" + encode(c.getFenServerAddress()) + "&fenPort=" + c.getFenServerPort() : "");
			}
			case "ParseUriMessage":
				return json(link(request.unpack(RpUtil.ParseUriMessage.class).getUri()));
			case "FenQueryMessage": {
				RpUtil.FenQueryMessage m = request.unpack(RpUtil.FenQueryMessage.class);
				Recorder recorder = data.find(data.recorders, m.getFenName(), 0, true, m.getFenServerAddress(), m.getFenServerPort());
				if (recorder == null) {
					boolean server = m.getFenServerAddress().equals(data.fenAddress) && m.getFenServerPort() == data.fenPort;
					return json(QueryData.newBuilder().setResult(server ? FenResult.FEN_RESULT_NOT_FOUND : FenResult.FEN_RESULT_FAIL));
				}
				DeviceInfo info = recorder.info;
				return json(QueryData.newBuilder().setResult(FenResult.FEN_RESULT_SUCCESS).setIpAddress(info.getAddress())
						.setAdminPort(info.getPortAdmin()).setWatchPort(info.getPortWatch()).setSearchPort(info.getPortSearch())
						.setAudioPort(info.getPortAudio()));
			}
			case "GetWindowExportDevicesMessage": {
				RpUtil.GetWindowExportDevicesMessage m = request.unpack(RpUtil.GetWindowExportDevicesMessage.class);
				return json(pcExport(m.getFilePath(), m.getEncryptKey()));
			}
			case "SetFENServerMessage": {
				RpCore.SetFENServerMessage m = request.unpack(RpCore.SetFENServerMessage.class);
				state.fenServer = m.getFenServerAddress();
				state.fenPort = m.getFenServerPort();
				return state.fenServer.equals(data.fenAddress) && state.fenPort == data.fenPort;
			}
			case "StartupFENMessage":
				// Before any SetFENServer the SDK uses its own FEN server: the data file's.
				return state.fenServer.isEmpty() || state.fenServer.equals(data.fenAddress) && state.fenPort == data.fenPort;
			case "SetConfigMessage": {
				RpCore.SetConfigMessage m = request.unpack(RpCore.SetConfigMessage.class);
				state.config.put(m.getKey().name(), m.getValue());
				return true;
			}
			case "SetAESSecretKeyInfoMessage":
				state.icmKey = request.unpack(RpICM.SetAESSecretKeyInfoMessage.class).getEncryptAESKey();
				return !state.icmKey.isEmpty();
			case "DecryptICMDataMessage":
				return aes(Cipher.DECRYPT_MODE, request.unpack(RpICM.DecryptICMDataMessage.class).getSource(), state.icmKey);
			case "GetJwtTokenWithLoginInfoMessage": {
				// An unsigned token that names the access key and session.
				RpICM.GetJwtTokenWithLoginInfoMessage m = request.unpack(RpICM.GetJwtTokenWithLoginInfoMessage.class);
				Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
				return base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
						+ base64.encodeToString(("{\"ak\":" + JSONObject.quote(m.getAk()) + ",\"xt\":" + JSONObject.quote(m.getXt()) + "}")
								.getBytes(StandardCharsets.UTF_8)) + ".";
			}
			case "GeneratePublicRSAKeyMessage":
				try {
					return Base64.getEncoder().encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded());
				} catch (GeneralSecurityException e) {
					return "";
				}
			case "SendG2EventMessage": {
				RpPushSender.SendG2EventMessage m = request.unpack(RpPushSender.SendG2EventMessage.class);
				return !m.getPushServerAddress().isEmpty() && m.getPushServerPort() > 0 && !m.getRecorderMacAddress().isEmpty();
			}
			default:
				// App start-up, FEN clean-up and the log settings and lines need no answer; FEN connection and NAT types are 0.
				return null;
		}
	}

	/** AES-256-CBC with the SHA-256 of {@code key}: Base64 of IV and cipher text; "" when it does not decrypt. */
	static String aes(int mode, String text, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec secret = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
			if (mode == Cipher.ENCRYPT_MODE) {
				byte[] iv = new byte[16];
				new SecureRandom().nextBytes(iv);
				cipher.init(mode, secret, new IvParameterSpec(iv));
				byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
				byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
				System.arraycopy(sealed, 0, out, iv.length, sealed.length);
				return Base64.getEncoder().encodeToString(out);
			}
			byte[] in = Base64.getDecoder().decode(text.trim());
			cipher.init(mode, secret, new IvParameterSpec(in, 0, 16));
			return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return "";
		}
	}

	private static LinkParseData.Builder link(String uri) {
		LinkParseData.Builder link = LinkParseData.newBuilder();
		try {
			URI parsed = new URI(uri);
			int kind = Arrays.asList(KINDS).lastIndexOf(parsed.getHost());
			link.setLinkType(kind > 1 ? LinkType.forNumber(kind) : LinkType.LINK_TYPE_INVALID);
			Map<String, String> q = new HashMap<>();
			for (String pair : (parsed.getRawQuery() == null ? "" : parsed.getRawQuery()).split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			DeviceInfo.Builder info = link.getDeviceInfoBuilder().setAddress(q.getOrDefault("address", ""))
					.setName(q.getOrDefault("name", "")).setUserId(q.getOrDefault("user", "")).setUserPw(q.getOrDefault("password", ""))
					.setIsPasswordEncrypted("1".equals(q.get("encrypted"))).setPortWatch(Integer.parseInt(q.getOrDefault("port", "0")))
					.setAddressType("fen".equals(q.get("type")) ? AddressType.ADDRESS_TYPE_FEN : AddressType.ADDRESS_TYPE_IPV4)
					.setFenServerAddress(q.getOrDefault("fenServer", "")).setFenServerPort(Integer.parseInt(q.getOrDefault("fenPort", "0")));
			for (String channel : q.getOrDefault("channels", "").split(",")) {
				if (!channel.isEmpty()) {
					link.addChs(Integer.parseInt(channel));
				}
			}
			if (q.containsKey("time")) {
				link.setTime(Recorders.dateTime(LocalDateTime.parse(q.get("time"))));
			}
			link.setTimeShiftSecond(Integer.parseInt(q.getOrDefault("shift", "0")))
					.setLoadAdjacentFrame("1".equals(q.get("adjacent"))).setSegmentFirstOf("1".equals(q.get("first")));
			return link;
		} catch (URISyntaxException | RuntimeException e) {
			return LinkParseData.newBuilder().setLinkType(LinkType.LINK_TYPE_INVALID);
		}
	}

	private static WindowExportData.Builder pcExport(String path, String password) {
		WindowExportData.Builder export = WindowExportData.newBuilder();
		try {
			JSONObject file = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
			if (!file.optString("password").equals(password)) {
				return export.setResult(WindowExportResult.WINDOW_EXPORT_RESULT_PASSWORD_MISMATCH);
			}
			file.remove("password");
			return Recorders.read(file, export).setResult(WindowExportResult.WINDOW_EXPORT_RESULT_SUCCESS);
		} catch (NoSuchFileException e) {
			return export.setResult(WindowExportResult.WINDOW_EXPORT_RESULT_FILE_NOT_FOUND);
		} catch (IOException e) {
			return export.setResult(WindowExportResult.WINDOW_EXPORT_RESULT_FILE_READ_FAIL);
		} catch (JSONException | IllegalArgumentException e) {
			return export.setResult(WindowExportResult.WINDOW_EXPORT_RESULT_INVALID_FORMAT);
		}
	}

	private static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	private static String json(MessageOrBuilder message) throws InvalidProtocolBufferException {
		return JsonFormat.printer().print(message);
	}
}
