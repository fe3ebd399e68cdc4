package com.zennenor.android.redx.util;

import com.google.protobuf.Message;
import com.google.protobuf.Any;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.util.JsonFormat;

import com.zennenor.android.redx.REDFramework;
import com.zennenor.android.redx.annotation.JNIimplement;
import com.zennenor.android.redx.common.RjListener;
import com.zennenor.android.redx.rp.RpStruct;
import com.zennenor.android.redx.rp.RpUtil;

/**
 * @brief RE/D X class 에서 제공하는 부가 기능들을 사용하기 위해 필요한 RP 를 제공하는 class
 * 
 */
@JNIimplement
@SuppressWarnings("unused")
public class RjUtil implements RjListener {
	public static enum LinkType {
		ADD, WATCH, SEARCH,
	}
	
	static {
		REDFramework.load();
	}

	/**
	 * Logging switch is a compile-time constant that is false.
	 */
	public static final String TAG = RjUtil.class.getSimpleName();
	public static final boolean DEBUG_LOG = false;

	@JNIimplement
	public long _peer;
	@JNIimplement
	public RjListener _listener;
	
	public static RjUtil __instance__ = null;
	
	/**
	 * Lazily created singleton without locking, as in RjPushSender.
	 */
	public static RjUtil getInstance() {
		if (__instance__ == null) {
			__instance__ = new RjUtil();
		}
		return __instance__;
	}
	
	/**
	 * _listener is assigned before create() so the native instance can call back into this object.
	 */
	public RjUtil() {
		_peer = 0;
		_listener = this;
		_peer = create();
	}
	
	/**
	 * Releases the native peer at collection if destroy() was not called; errors are printed and
	 * super.finalize still runs.
	 */
	@Override
	public final void finalize() throws Throwable {
		try {
			destroy();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.finalize();
		}
	}

	/**
	 * Zeroing _peer makes repeated calls, including from finalize, release the native instance
	 * only once.
	 */
	public final synchronized void destroy() {
		if (_peer != 0) {
			destroy(_peer);
			_peer = 0;
		}
	}
	
	/**
	 * @brief Util의 native instance 생성명령.
	 */
	@JNIimplement
	public native long create();
	
	/**
	 * @brief Util의 native instance 제거명령.
	 * @param peer native instance pointer
	 */
	@JNIimplement
	public native void destroy(long peer);
	
	@Override
	public void onReceiveProtoBuffer(long peer, int size) {}
	
	/**
	 * @brief RP 요청 및 완료 후 반환값이 void 인 함수 호출
	 * @param protoBufferCall RP 에 포함된 변수들만 설정이 되어있는 Message
	 */
	public void requestVoid(Message protoBufferCall) {
		// Wraps the call in an Any tagged "Rp" and passes its bytes and length to native code; the
		// other request methods follow the same pattern.
		Any callInvoker = Any.pack(protoBufferCall, "Rp");
		byte[] buffer = callInvoker.toByteArray();
		nativeRequestVoid(buffer, buffer.length);
	}
	@JNIimplement
	private native void nativeRequestVoid(byte[] buffer, int size);

	/**
	 * @brief RP 요청 및 완료 후 반환값이 boolean 인 함수 호출
	 * @param protoBufferCall RP 에 포함된 변수들만 설정이 되어있는 Message
	 * @return protoBufferCall 함수 호출에 따라 반환된 boolean 값 
	 */
	public boolean requestBoolean(Message protoBufferCall) {
		Any callInvoker = Any.pack(protoBufferCall, "Rp");
		byte[] buffer = callInvoker.toByteArray();
		return nativeRequestBool(buffer, buffer.length);
	}
	@JNIimplement
	private native boolean nativeRequestBool(byte[] buffer, int size);

	/**
	 * @brief RP 요청 및 완료 후 반환값이 int 인 함수 호출
	 * @param protoBufferCall RP 에 포함된 변수들만 설정이 되어있는 Message
	 * @return protoBufferCall 함수 호출에 따라 반환된 int 값 
	 */
	public int requestInt(Message protoBufferCall) {
		Any callInvoker = Any.pack(protoBufferCall, "Rp");
		byte[] buffer = callInvoker.toByteArray();
		return nativeRequestInt(buffer, buffer.length);
	}
	@JNIimplement
	private native int nativeRequestInt(byte[] buffer, int size);

	/**
	 * @brief RP 요청 및 완료 후 반환값이 String 인 함수 호출
	 * @param protoBufferCall RP 에 포함된 변수들만 설정이 되어있는 Message
	 * @return protoBufferCall 함수 호출에 따라 반환된 String 값 
	 */
	public String requestString(Message protoBufferCall) {
		Any callInvoker = Any.pack(protoBufferCall, "Rp");
		byte[] buffer = callInvoker.toByteArray();
		return nativeRequestString(buffer, buffer.length);
	}
	@JNIimplement
	private native String nativeRequestString(byte[] buffer, int size);
	
	public String decodeWithBase64(String src) {
		RpUtil.DecodeWithBase64Message.Builder args = RpUtil.DecodeWithBase64Message.newBuilder()
				.setSrc(src);
		
		return requestString(args.build());
	}
	
	public String encodeWithBase64(String src) {
		RpUtil.EncodeWithBase64Message.Builder args = RpUtil.EncodeWithBase64Message.newBuilder()
				.setSrc(src);
		
		return requestString(args.build());
	}
	
	/**
	 * additionalData is sent as the IoT additional data field together with the user type.
	 */
	public String parseIoTString(int userType, String additionalData) {
		RpUtil.ParseIoTStringMessage.Builder args = RpUtil.ParseIoTStringMessage.newBuilder()
				.setIotAdditionalData(additionalData).setUserType(userType);
		
		return requestString(args.build());
	}
	
	public String encryptByAES256(String src, String key) {
		RpUtil.EncryptByAES256Message.Builder args = RpUtil.EncryptByAES256Message.newBuilder()
				.setSrc(src)
				.setKey(key);
		
		return requestString(args.build());
	}
	
	public String decryptByAES256(String src, String key) {
		RpUtil.DecryptByAES256Message.Builder args = RpUtil.DecryptByAES256Message.newBuilder()
				.setSrc(src)
				.setKey(key);
		
		return requestString(args.build());
	}

	public String passwordDecrypt(String src, String salt, String key) {
		RpUtil.PasswordDecryptMessage.Builder args = RpUtil.PasswordDecryptMessage.newBuilder()
				.setSrc(src)
				.setSalt(salt)
				.setKey(key);

		return requestString(args.build());
	}


	/**
	 * isITS goes into the isWatch field and type into the scanPort field of the weblink message.
	 */
	public String createUri(RpStruct.DeviceConnectInfo connectInfo, Boolean isITS, int type, String scheme) {
		RpUtil.CreateWeblinkMessage.Builder args = RpUtil.CreateWeblinkMessage.newBuilder()
				.setConnectInfo(connectInfo)
				.setIsWatch(isITS)
				.setScanPort(type)
				.setScheme(scheme);
		
		return requestString(args.build());
	}
	
	public RpStruct.LinkParseData parseURI(String url) {
		RpUtil.ParseUriMessage.Builder args = RpUtil.ParseUriMessage.newBuilder()
				.setUri(url);
		
		// Native side answers with JSON that is merged into a LinkParseData builder.
		String jsonData = requestString(args.build());
        
        RpStruct.LinkParseData.Builder linkParseData = RpStruct.LinkParseData.newBuilder();
        // If the JSON cannot be parsed, the error is printed and a builder with whatever was
        // merged so far, possibly empty, is returned.
        try {
			JsonFormat.parser().merge(jsonData, linkParseData);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
        
		return linkParseData.build();
	}



	public RpStruct.QueryData fenQuery(String serialNumber, String ip, int port) {
		RpUtil.FenQueryMessage.Builder args = RpUtil.FenQueryMessage.newBuilder()
				.setFenName(serialNumber).setFenServerAddress(ip).setFenServerPort(port);

		// Same JSON-to-message path as parseURI; a parse error yields a partly filled or empty
		// QueryData instead of an exception.
		String jsonData = requestString(args.build());

		RpStruct.QueryData.Builder queryData = RpStruct.QueryData.newBuilder();
		try {
			JsonFormat.parser().merge(jsonData, queryData);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}

		return queryData.build();
	}

	public RpStruct.WindowExportData getWindowExportData(String filePath, String encryptKey) {
		RpUtil.GetWindowExportDevicesMessage.Builder args = RpUtil.GetWindowExportDevicesMessage.newBuilder()
				.setFilePath(filePath).setEncryptKey(encryptKey);

		// On a parse error the caller gets a partly filled or empty WindowExportData rather than
		// an exception.
		String jsonData = requestString(args.build());

		RpStruct.WindowExportData.Builder windowExportData = RpStruct.WindowExportData.newBuilder();
		try {
			JsonFormat.parser().merge(jsonData, windowExportData);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}

		return windowExportData.build();
	}
}
