package com.zennenor.android.redx.util;

import com.google.protobuf.Message;
import com.google.protobuf.Any;
import com.google.protobuf.InvalidProtocolBufferException;

import com.zennenor.android.redx.REDFramework;
import com.zennenor.android.redx.annotation.JNIimplement;
import com.zennenor.android.redx.common.RjListener;
import com.zennenor.android.redx.rp.RpPushSender;
import com.zennenor.android.redx.rp.RpStruct;
import com.zennenor.android.redx.rp.RpType;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * @brief RE/D X class 에서 제공하는 기능 중 PushMessage 를 Push Server 로 전송시켜주는
 * 기능을 사용하기 위해 필요한 RP 를 제공하는 class
 * 
 */
@JNIimplement
@SuppressWarnings("unused")
public class RjPushSender implements RjListener {

	static {
		REDFramework.load();
	}

	@JNIimplement
	public long _peer;
	@JNIimplement
	public RjListener _listener;

	public String _pushServerAddress;
	public int _pushServerPort;
	public String _recorderMacAddress;

	/**
	 * Lazily created singleton; getInstance has no locking, so concurrent first calls can each
	 * build an instance.
	 */
	public static RjPushSender __instance__ = null;

	public static RjPushSender getInstance() {
		if (__instance__ == null) {
			__instance__ = new RjPushSender();
		}
		return __instance__;
	}

	/**
	 * _listener is set before create() so the native side finds a listener once the peer exists.
	 */
	public RjPushSender() {
		_peer = 0;
		_listener = this;
		_peer = create();

		_pushServerAddress = "";
		// Default push server port used until setInfo replaces it.
		_pushServerPort = 8201;
		_recorderMacAddress = "";
	}

	/**
	 * Frees the native peer if destroy() was never called explicitly; a failure there is printed
	 * and super.finalize still runs.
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
	 * Synchronized and zeroes _peer after release, so a second call, including the one from
	 * finalize, does not free the native instance twice.
	 */
	public final synchronized void destroy() {
		if (_peer != 0) {
			destroy(_peer);
			_peer = 0;
		}
	}

	/**
	 * Stored values are only read when a message is built, so call this before sendG2Event; until
	 * then address and MAC are empty strings.
	 */
	public void setInfo(String pushServerAddress, int pushServerPort, String recordMacAddress) {
		_pushServerAddress = pushServerAddress;
		_pushServerPort = pushServerPort;
		_recorderMacAddress = recordMacAddress;
	}

	/**
	 * @return PushSender 의 native instance 생성명령. RE/D X class 중 PushSender class
	 * 		에서 Event, App 으로 PushMessage 를 전송할 때 사용자가 직접 호출할 필요는 없음
	 */
	@JNIimplement
	public native long create();

	/**
	 * @brief PushSender 의 native instance 제거명령. RE/D X class 중 PushSender class
	 * 		객체이 제거될 때 사용자가 직접 호출할 필요는 없음
	 * @param peer native instance pointer
	 */
	@JNIimplement
	public native void destroy(long peer);
	
	/**
	 * @brief RE/D X class 중 PushSender class 에서 Event, App 으로 PushMessage 요청 완료 후 수신 된
	 * 		ProtoBuffer 없음. Return 없음
	 * @param peer 사용하지 않는 변수임
	 * @param size 사용하지 않는 변수임
	 */
	@Override
	public void onReceiveProtoBuffer(long peer, int size) {}

	/**
	 * @brief RE/D X class 중 PushSender class 에서 Event, App 으로 PushMessage 요청 완료 후 수신 된
	 * 		ProtoBuffer. Return 없음
	 * @param buffer 수신 된 ProtoBuffer
	 */
	public void onReceive(byte[] buffer) {
		// A buffer that fails to parse is only printed and otherwise ignored.
		try {
			Any parsed = Any.parseFrom(buffer);
			parsed.getTypeUrl();
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @brief RP 요청 및 완료 후 반환값이 void 인 함수 호출
	 * @param protoBufferCall RP 에 포함된 변수들만 설정이 되어있는 Message
	 */
	public void requestVoid(Message protoBufferCall) {
		// Every request wraps the call message in an Any tagged "Rp" and hands its serialized bytes
		// and length to native code; the four request methods differ only in return type.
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

		/**
	 * @brief send g2 event info 로 전송하는 PushMessage 의 내용을 구성하여 전송 요청. 당연히 PushServer 의 ip:port
	 * 		설정을 해줘야 함.
	 * @param g2EventType g2 event type
	 * @param g2EventChannel g2 event 의 대상 카메라가 있는 채널. event->g2EventChannel
	 * @param g2EventSubChannel g2 event 의 대상 카메라가 있는 채널의 subchannel. event->g2EventSubChannel
	 * @param g2EventAssociatedChannels g2 event 의 연관 채널 list가 있는 ArrayList. event->g2EventAssociatedChannels
	 * @param g2EventData g2 event 의 상세정보인 string. event->g2EventData
	 * @param userType App 유저 타입 정보
	 * @param additionalData App 유저 추가 정보
	 * @return native 요청 결과
	 */
	public boolean sendG2Event(RpType.REvent g2EventType, int g2EventChannel, int g2EventSubChannel,
							   ArrayList<Integer> g2EventAssociatedChannels, String g2EventData, int userType, String additionalData ) {
		// Network alarm on and off both set the same flag; every other event type sends false.
		boolean isNetworkAlarmEvent = false;
		if (g2EventType == RpType.REvent.REVENT_NETWORK_ALARM_ON || g2EventType == RpType.REvent.REVENT_NETWORK_ALARM_OFF) {
			isNetworkAlarmEvent = true;
		}

		// Server address, port and MAC come from setInfo; event level is fixed at 0 and the spot
		// time is taken from the device clock at send time.
		RpPushSender.SendG2EventMessage.Builder protoBufferCall = RpPushSender.SendG2EventMessage.newBuilder()
				.setIsNetworAlarmEvent(isNetworkAlarmEvent)
				.setPushServerAddress(_pushServerAddress)
				.setPushServerPort(_pushServerPort)
				.setRecorderMacAddress(_recorderMacAddress)
				.setG2EventLevel(0)
				.setG2EventSpotDateTime(getCurrentDateTime())
				.setG2EventType(g2EventType.getNumber())
				.setG2EventChannel(g2EventChannel)
				.setG2EventSubChannel(g2EventSubChannel)
				.addAllG2EventAssociatedChannels(g2EventAssociatedChannels)
				.setG2EventData(g2EventData)
				.setUserType(userType)
				.setAdditionalData(additionalData);


		return this.requestBoolean(protoBufferCall.build());
	}

	/**
	 * @brief 현재 시간 및 날짜를 생성
	 * @return 현재 시간 및 날짜가 설정된 DateTime 객체
	 */
	private RpStruct.DateTime getCurrentDateTime() {
		// Calendar months start at 0, so 1 is added: January becomes 1.
		Calendar cal = Calendar.getInstance();

		return RpStruct.DateTime.newBuilder()
				.setYear(cal.get(Calendar.YEAR))
				.setMonth(cal.get(Calendar.MONTH) + 1)
				.setDay(cal.get(Calendar.DAY_OF_MONTH))
				.setHour(cal.get(Calendar.HOUR_OF_DAY))
				.setMinute(cal.get(Calendar.MINUTE))
				.setSecond(cal.get(Calendar.SECOND))
				.build();
	}
}
