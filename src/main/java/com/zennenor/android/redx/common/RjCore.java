/*
 * Java side of a native core object, held as a lazily created singleton whose native handle lives
 * in _peer. Each request packs a protobuf message into Any with the "Rp" type prefix, serializes
 * it and passes the bytes to a native call returning a boolean, an int or nothing. Configuration
 * setters all go through setConfig as a key plus a string value. Results from the native side come
 * back through onReceiveProtoBuffer as a memory address and size, are copied into a Java array and
 * parsed as Any. Startup reports the device locale as a language and a character set.
 */
package com.zennenor.android.redx.common;

import com.google.protobuf.Any;
import com.google.protobuf.Message;
import com.google.protobuf.InvalidProtocolBufferException;

import com.zennenor.android.redx.REDFramework;
import com.zennenor.android.redx.annotation.JNIimplement;
import com.zennenor.android.redx.rp.RpCore;
import com.zennenor.android.redx.rp.RpType;
import com.zennenor.android.redx.util.PeerMemory;

import java.util.Locale;

@JNIimplement
public class RjCore implements RjListener {
	static {
		// Runs before any native method of this class can be called, so create() always finds the
		// library loaded.
		REDFramework.load();
	}

	/**
	 * Native handle returned by create(); 0 means none or already destroyed.
	 */
	@JNIimplement public long _peer = 0;
	/**
	 * Set to this in the constructor so the object itself receives onReceiveProtoBuffer.
	 */
	@JNIimplement public RjListener _listener;
	public static RjCore __instance__ = null;

	public RjCoreListener _decodedListener;
	public interface RjCoreListener {
	}

	public RjCore() {
		this._listener = this;
		_peer = this.create();
	}

	/**
	 * The first call creates the instance and its native peer. The check is not synchronized.
	 */
	public static RjCore getInstance() {
		if(__instance__ == null) {
			__instance__ = new RjCore();
		}

		return __instance__;
	}

	/**
	 * Only en, ja, ko and ru are mapped; any other language, for example "fr", falls back to
	 * English.
	 */
	private RpType.AppLanguage findAppLanguage() {
		String language = Locale.getDefault().getLanguage();
		RpType.AppLanguage result = RpType.AppLanguage.APP_LANGUAGE_ENGLISH;

		if(language.equalsIgnoreCase("en")) {
			result = RpType.AppLanguage.APP_LANGUAGE_ENGLISH;
		}
		else if(language.equalsIgnoreCase("ja")) {
			result = RpType.AppLanguage.APP_LANGUAGE_JAPANESE;
		}
		else if(language.equalsIgnoreCase("ko")) {
			result = RpType.AppLanguage.APP_LANGUAGE_KOREAN;
		}
		else if(language.equalsIgnoreCase("ru")) {
			result = RpType.AppLanguage.APP_LANGUAGE_RUSSIAN;
		}

		return result;
	}

	/**
	 * Chinese splits on country: "zh" with "CN" gives simplified, while "zh" with "TW" or any
	 * other country gives traditional. A language not listed, such as "es", keeps the WESTERN
	 * default.
	 */
	private RpType.Charset findCharacterSet() {
		String language = Locale.getDefault().getLanguage();
		String countryCode = Locale.getDefault().getCountry();
		RpType.Charset result = RpType.Charset.WESTERN;

		if(language.equalsIgnoreCase("en") || language.equalsIgnoreCase("fr") || language.equalsIgnoreCase("de") || language.equalsIgnoreCase("it")) {
			/* Western */
			result = RpType.Charset.WESTERN;
		}
		else if(language.equalsIgnoreCase("zh")) {
			/* Chinese */
			if(countryCode.equalsIgnoreCase("CN")) {
				/* Simplified Chinese (中文简体) Mainland China */
				result = RpType.Charset.CHINESE_SIMPLIFIED;
			}
			else {
				/* Traditional Chinese (中文繁體) */
				result = RpType.Charset.CHINESE_TRADITIONAL;
			}
		}
		else if(language.equalsIgnoreCase("ja")) {
			/* Japanese (日本語) */
			result = RpType.Charset.JAPANESE;
		}
		else if(language.equalsIgnoreCase("ko")) {
			/* Korean (한국어) */
			result = RpType.Charset.KOREAN;
		}
		else if(	language.equalsIgnoreCase("cs")	|| language.equalsIgnoreCase("hu")	|| language.equalsIgnoreCase("pl")	||
				    language.equalsIgnoreCase("ro")	|| language.equalsIgnoreCase("hr")	|| language.equalsIgnoreCase("sk")	||
				    language.equalsIgnoreCase("sq")	|| language.equalsIgnoreCase("sl")	|| language.equalsIgnoreCase("az")	||
				    language.equalsIgnoreCase("uz")	|| language.equalsIgnoreCase("sr")	) {
			/* Central European */
			result = RpType.Charset.CENTRAL_EUROPEAN;
		}
		else if(	language.equalsIgnoreCase("et") || language.equalsIgnoreCase("lv") || language.equalsIgnoreCase("lt")	) {
			/* Baltic Zone */
			result = RpType.Charset.BALTIC;
		}
		else if(	language.equalsIgnoreCase("bg")	|| language.equalsIgnoreCase("ru")	|| language.equalsIgnoreCase("uk")	|| language.equalsIgnoreCase("be") ||
				    language.equalsIgnoreCase("mk")	|| language.equalsIgnoreCase("tt")	) {
			/* Cyrillic */
			result = RpType.Charset.CYRILLIC;
		}
		else if(language.equalsIgnoreCase("ar")) {
			/* Arabic */
			result = RpType.Charset.ARABIC;
		}
		else if(language.equalsIgnoreCase("vi")) {
			/* Vietnamese */
			result = RpType.Charset.VIETNAMESE;
		}
		else if(language.equalsIgnoreCase("tr")) {
			/* Turkish */
			result = RpType.Charset.TURKISH;
		}
		else if(language.equalsIgnoreCase("th")) {
			/* Thai */
			result = RpType.Charset.THAI;
		}

		return result;
	}

	public void setListener(RjCoreListener listener) {
		// Stores the listener only; nothing in this class calls it.
		this._decodedListener = listener;
	}

	@JNIimplement
	public native long create();

	/**
	 * Synchronized, and zeroing _peer makes repeat calls do nothing, so each native peer is
	 * released at most once.
	 */
	public final synchronized void destroy() {
		if (this._peer != 0) {
			this.destroy(this._peer);
			this._peer = 0;
		}
	}

	@Override
	public final void finalize() throws Throwable {
		try {
			this.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.finalize();
		}
	}

	@JNIimplement
	public native void destroy(long peer);

	@JNIimplement
	private native boolean	nativeRequestBool(byte message[], int size);
	@JNIimplement
	private native int	nativeRequestInt(byte message[], int size);
	@JNIimplement
	private native void	nativeRequestVoid(byte message[], int size);

	public boolean requestBoolean(Message message) {
		// Any.pack with prefix "Rp" gives a type URL of "Rp/" plus the message's full name, the
		// form RjImageTransformer.onReceive matches against.
		byte bytes[] = Any.pack(message, "Rp").toByteArray();
		return this.nativeRequestBool(bytes, bytes.length);
	}

	public int requestInt(Message message) {
		byte bytes[] = Any.pack(message, "Rp").toByteArray();
		return this.nativeRequestInt(bytes, bytes.length);
	}

	public void requestVoid(Message message) {
		byte bytes[] = Any.pack(message, "Rp").toByteArray();
		this.nativeRequestVoid(bytes, bytes.length);
	}

	/// @category event handler
	@Override
	@JNIimplement
	public void onReceiveProtoBuffer(long peer, int size) {
		// Copies size bytes from native memory at peer into a Java array before parsing.
		onReceive(PeerMemory.allocateByteArray(peer, size));
	}

	public void onReceive(byte[] message) {
		try {
			Any msg = Any.parseFrom(message);

			switch (msg.getTypeUrl().hashCode()) {

			}
		} catch (InvalidProtocolBufferException e) {
			// A malformed buffer is printed only; the exception does not reach the native caller.
			e.printStackTrace();
		}
	}

	/// @category method

	/** 응용 프로그램이 시작할 때 호출하는 메시지 */
	public void appStartup(RpType.REDOem oem) {
		// Charset and language are read from the default locale at call time, so a locale change
		// after startup is not sent.
		this.requestVoid(RpCore.AppStartupMessage.newBuilder()
				.setOem(oem)
				.setCharset(findCharacterSet())
				.setLanguage(findAppLanguage())
				.build());
	}

	/** FEN 서버로의 접속을 시작 */
	public boolean startupFEN() {
		return this.requestBoolean(RpCore.StartupFENMessage.newBuilder()
				.build());
	}

	/** FEN 서버로의 접속을 끊음 */
	public void cleanupFEN() {
		this.requestVoid(RpCore.CleanupFENMessage.newBuilder()
				.build());
	}

	/** FEN 서버의 주소를 설정 */
	public boolean setFenServer(String fenServerAddress, int fenServerPort) {
		// The native boolean is returned unchanged; ConnectDeviceBlock skips the connection when
		// it is false.
		return this.requestBoolean(RpCore.SetFENServerMessage.newBuilder()
				.setFenServerAddress(fenServerAddress)
				.setFenServerPort(fenServerPort)
				.build());
	}

	/** 고유 장치 ID(Device Id) 설정 */
	public boolean setDeviceId(String deviceId) {
		return this.setConfig(RpType.ConfigKey.CONFIG_KEY_SET_DEVICE_ID, deviceId);
	}

	/** 영상의 가로폭(픽셀)의 최대 크기를 설정 */
	public boolean setMaxFrameWidth(int frameWidth) {
		return this.setConfig(RpType.ConfigKey.CONFIG_KEY_SET_MAX_FRAME_WIDTH, Integer.toString(frameWidth));
	}

	/** 영상의 세로폭(픽셀)의 최대 크기를 설정 */
	public boolean setMaxFrameHeight(int frameHeight) {
		return this.setConfig(RpType.ConfigKey.CONFIG_KEY_SET_MAX_FRAME_HEIGHT, Integer.toString(frameHeight));
	}

	/** 듀얼 스트림 우선순위 설정 */
	public boolean setDualStreamPriority(int res) {
		return this.setConfig(RpType.ConfigKey.CONFIG_KEY_SET_DUAL_STREAM_PRIORITY, Integer.toString(res));
	}

	/** 저용량(LDM) 모드 사용 설정 */
	public boolean setLowDataMode(boolean enable) {
		// Boolean settings travel as the strings "true" and "false".
		return this.setConfig(RpType.ConfigKey.CONFIG_KEY_SET_LOW_DATA_MODE, enable? "true" : "false");
	}

	/** 검색 시 초기 이동 모드 설정 */
	public boolean setSearchInitialMoveTo(Boolean enable) {
		// enable is unboxed here, so a null argument throws NullPointerException.
		return this.setConfig(RpType.ConfigKey.CONFIG_KEY_SET_INITIAL_MOVE_TO_MODE, enable? "true" : "false");
	}

	/** H.264 하드웨어 디코딩 사용 설정 */
	public boolean setHWDecode264(boolean enable, int width, int height) {
		// Non-short-circuit & sends all three settings even if one fails, and the result is true
		// only when all three return true; for example true, false, true gives false.
		return (
				this.setConfig(RpType.ConfigKey.CONFIG_KEY_SET_HW_DECODE_H264, enable? "true" : "false") &
				this.setConfig(RpType.ConfigKey.CONFIG_KEY_SET_HW_H264_MAX_WIDTH, Integer.toString(width)) &
				this.setConfig(RpType.ConfigKey.CONFIG_KEY_SET_HW_H264_MAX_HEIGHT, Integer.toString(height))
			);
	}

	/** HEVC 하드웨어 디코딩 사용 설정 */
	public boolean setHWDecodeHEVC(boolean enable, int width, int height) {
		return (
				this.setConfig(RpType.ConfigKey.CONFIG_KEY_SET_HW_DECODE_HEVC, enable? "true" : "false") &
				this.setConfig(RpType.ConfigKey.CONFIG_KEY_SET_HW_HEVC_MAX_WIDTH, Integer.toString(width)) &
				this.setConfig(RpType.ConfigKey.CONFIG_KEY_SET_HW_HEVC_MAX_HEIGHT, Integer.toString(height))
			);
	}

	/** 영상 표시 형식 설정 */
	public boolean setImageFormat(RpType.ImageFormat format) {
		// The enum's protobuf number is sent as a decimal string.
		return this.setConfig(RpType.ConfigKey.CONFIG_KEY_SET_IMAGE_FORMAT, Integer.toString(format.getNumber()));
	}

	public RpType.FenConnectionType getLastFenConnectionType() {
		// The native int is mapped back to the enum; protobuf's forNumber returns null for a
		// number with no matching constant.
		return RpType.FenConnectionType.forNumber(this.requestInt(RpCore.GetLastFenConnectionTypeMessage.newBuilder().build()));
	}

	public RpType.NatInfoType getNatTypeInfo() {
		return RpType.NatInfoType.forNumber(this.requestInt(RpCore.GetNatInfoTypeMessage.newBuilder().build()));
	}

	private boolean setConfig(RpType.ConfigKey option, String value) {
		// Every configuration setter above routes through this single message type.
		return this.requestBoolean(RpCore.SetConfigMessage.newBuilder()
				.setKey(option)
				.setValue(value)
				.build());
	}
}
