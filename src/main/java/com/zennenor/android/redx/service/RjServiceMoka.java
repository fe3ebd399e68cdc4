/*
 * Java side of a native-backed service bridge. The constructor gets a native handle from create()
 * and keeps it in _peer; destroy() releases it once, and finalize() calls destroy(). Each outgoing
 * request builds an RpServiceMoka protobuf message, wraps it in an Any with the "Rp" prefix,
 * serializes it and passes the bytes to a native request method whose result is returned. Incoming
 * data arrives through onReceiveProtoBuffer, is parsed as an Any and dispatched by type URL to the
 * on* methods. Those methods forward to _decodedListener when it is set and drop the event when it
 * is null.
 */
package com.zennenor.android.redx.service;

import com.google.protobuf.Any;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

import com.zennenor.android.redx.REDFramework;
import com.zennenor.android.redx.annotation.JNIimplement;
import com.zennenor.android.redx.common.RjListener;
import com.zennenor.android.redx.rp.RpServiceMoka;
import com.zennenor.android.redx.rp.RpType;
import com.zennenor.android.redx.util.PeerMemory;

@JNIimplement
public class RjServiceMoka implements RjListener {
	static {
		// Runs once when the class is initialized, so it finishes before any constructor reaches
		// the native create() call.
		REDFramework.load();
	}

	/**
	 * Receives decoded server events; apart from onAudioOutStop, its methods take no channel
	 * bitmask.
	 */
	public interface RjServiceMokaListener {
		void onConnected();

		void onDisconnected(RpType.RDisconnectReason reason);

		void onMobileInstantRecord(boolean isRecording, int errorCode);

		void onAudioOutStop(int channelBitmask, int errorCode);

		void onNotifyMobileReady();

		void onAudioOutOpen(int bufferTotalSize);

		void onAudioOutClose(int errorCode);

		void onSoundCodecInfoLoaded(int errorCode);

		void onAudioDataLoaded(int errorCode, ByteString audioData);
	}

	//region Fields.

	// JNI members.
	@JNIimplement
	public long _peer = 0;
	/**
	 * Starts as this object, so it refers to the instance whose onReceiveProtoBuffer feeds
	 * onReceive.
	 */
	@JNIimplement
	public RjListener _listener = this;

	// JNI decoded listener.
	public RjServiceMokaListener _decodedListener;

	//endregion

	//region Constructor/Destructor.

	public RjServiceMoka() {
		super();
		// _peer holds the native handle; zero means no native instance, and destroy() relies on
		// that.
		_peer = this.create();
	}

	@JNIimplement
	public native long create();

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
	 * Synchronized, and _peer is zeroed inside the lock. A second call, whether explicit or from
	 * finalize(), sees zero and skips the native destroy.
	 */
	public final synchronized void destroy() {
		if (_peer != 0) {
			destroy(_peer);
			_peer = 0;
		}
	}

	@JNIimplement
	public native void destroy(long nativeInstance);

	//endregion

	//region Supporters.

	@Override
	@JNIimplement
	public void onReceiveProtoBuffer(long peer, int length) {
		// Builds a byte array from length bytes at the peer address and hands it to onReceive for
		// decoding.
		onReceive(PeerMemory.allocateByteArray(peer, length));
	}

	//endregion

	//region Reactives from Server to Mobile.

	public void onConnected(int channelBitmask) {

		// The channel bitmask from the message is dropped here and in most handlers below; only
		// the listener sees the remaining values.
		if (_decodedListener != null) {
			_decodedListener.onConnected();
		}
	}

	public void onDisconnected(int channelBitmask, RpType.RDisconnectReason reason) {

		if (_decodedListener != null) {
			_decodedListener.onDisconnected(reason);
		}
	}

	public void onMobileInstantRecord(
			int channelBitmask, boolean isRecording, int errorCode) {

		if (_decodedListener != null) {
			_decodedListener.onMobileInstantRecord(isRecording, errorCode);
		}
	}

	public void onAudioOutStop(int channelBitmask, int currentLength, int errorCode) {

		// The currentLength value is not forwarded.
		if (_decodedListener != null) {
			// Unlike the other handlers, this one forwards the channel bitmask to the listener.
			_decodedListener.onAudioOutStop(channelBitmask, errorCode);
		}
	}

	public void onNotifyMobileReady(int channelBitmask) {

		if (_decodedListener != null) {
			_decodedListener.onNotifyMobileReady();
		}
	}

	public void onAudioOutOpen(int channelBitmask, int totalLength) {

		if (_decodedListener != null) {
			_decodedListener.onAudioOutOpen(totalLength);
		}
	}

	public void onAudioOutClose(int channelBitmask, int errorCode) {

		if (_decodedListener != null) {
			_decodedListener.onAudioOutClose(errorCode);
		}
	}

	public void onSoundCodecInfoLoaded(int channelBitmask, int errorCode) {

		if (_decodedListener != null) {
			_decodedListener.onSoundCodecInfoLoaded(errorCode);
		}
	}

	public void onAudioDataLoaded(int channelBitmask, int errorCode, ByteString audioData) {

		if (_decodedListener != null) {
			_decodedListener.onAudioDataLoaded(errorCode, audioData);
		}
	}

	//endregion

	//region Requests from Mobile to Server.

	public boolean connect(
	) {
		// The built message is empty, so every field keeps its protobuf default.
		RpServiceMoka.ConnectMessage msgInput = RpServiceMoka.ConnectMessage
				.newBuilder()

				.build();

		// Each request method returns the boolean from nativeRequestBool for its packed message.
		return requestBoolean(msgInput);
	}

	public boolean disconnect(
			int channelBitmask
	) {
		RpServiceMoka.DisconnectMessage msgInput = RpServiceMoka.DisconnectMessage
				.newBuilder()
				.setChannel(channelBitmask)

				.build();

		return requestBoolean(msgInput);
	}

	public boolean sendBatteryLowEvent(
			int channelBitmask
	) {
		RpServiceMoka.SendBatteryLowEventMessage msgInput = RpServiceMoka.SendBatteryLowEventMessage
				.newBuilder()
				.setChannel(channelBitmask)

				.build();

		return requestBoolean(msgInput);
	}

	public boolean sendInstantRecord(
			int channelBitmask,
			boolean record
	) {
		RpServiceMoka.SendInstantRecordMessage msgInput = RpServiceMoka.SendInstantRecordMessage
				.newBuilder()
				.setChannel(channelBitmask)
				.setRecord(record)

				.build();

		return requestBoolean(msgInput);
	}

	public boolean sendRequestAudioOutStop(
			int channelBitmask,
			int currentLength,
			String errorMessage
	) {
		// currentLength is sent in the number field and errorMessage in the reason field.
		// Generated protobuf setters reject null with a NullPointerException, so errorMessage must
		// be non-null.
		RpServiceMoka.SendRequestAudioOutStopMessage msgInput = RpServiceMoka.SendRequestAudioOutStopMessage
				.newBuilder()
				.setChannel(channelBitmask)
				.setNumber(currentLength)
				.setReason(errorMessage)

				.build();

		return requestBoolean(msgInput);
	}

	public boolean sendResponseAudioOutOpen(
			int channelBitmask,
			boolean mobileBusy,
			int bufferTotalSize
	) {
		// mobileBusy is written to the available field and bufferTotalSize to the deviceId field.
		RpServiceMoka.SendResponseAudioOutOpenMessage msgInput = RpServiceMoka.SendResponseAudioOutOpenMessage
				.newBuilder()
				.setChannel(channelBitmask)
				.setAvailable(mobileBusy)
				.setDeviceId(bufferTotalSize)

				.build();

		return requestBoolean(msgInput);
	}

	public boolean sendResponseSoundCodecInfo(
			int channelBitmask,
			int errorCode
	) {
		// errorCode is carried in the deviceId field.
		RpServiceMoka.SendResponseSoundCodecInfoMessage msgInput = RpServiceMoka.SendResponseSoundCodecInfoMessage
				.newBuilder()
				.setChannel(channelBitmask)
				.setDeviceId(errorCode)

				.build();

		return requestBoolean(msgInput);
	}

	public boolean AppendFrame(
			int channelBitmask,
			int frameType,
			ByteString frameData,
			int offset
	) {
		// frameType goes in the camera field and offset in the length field. A null frameData
		// makes setData throw a NullPointerException.
		RpServiceMoka.AppendFrameMessage msgInput = RpServiceMoka.AppendFrameMessage
				.newBuilder()
				.setChannel(channelBitmask)
				.setCamera(frameType)
				.setData(frameData)
				.setLength(offset)

				.build();

		return requestBoolean(msgInput);
	}

	public boolean appendAudioFrame(
			int channelBitmask,
			int sequence,
			ByteString audioData,
			int errorCode
	) {
		// The same field layout as AppendFrame: sequence in camera and errorCode in length.
		RpServiceMoka.AppendAudioFrameMessage msgInput = RpServiceMoka.AppendAudioFrameMessage
				.newBuilder()
				.setChannel(channelBitmask)
				.setCamera(sequence)
				.setData(audioData)
				.setLength(errorCode)

				.build();

		return requestBoolean(msgInput);
	}

	public boolean setAudioCodecInfo(
			int channelBitmask,
			int bitRate,
			int bitPerSample,
			int channelCount,
			int codec,
			int sampleRate,
			int segment
	) {
		// sampleRate is written to the sampling field; all other values map to fields of the same
		// name.
		RpServiceMoka.SetAudioCodecInfoMessage msgInput = RpServiceMoka.SetAudioCodecInfoMessage
				.newBuilder()
				.setChannel(channelBitmask)
				.setBitRate(bitRate)
				.setBitPerSample(bitPerSample)
				.setChannelCount(channelCount)
				.setCodec(codec)
				.setSampling(sampleRate)
				.setSegment(segment)

				.build();

		return requestBoolean(msgInput);
	}

	//endregion

	//region Requests Internal.

	public void onReceive(byte[] message) {
		try {
			// A malformed buffer throws InvalidProtocolBufferException here. It is caught below,
			// printed, and the message is dropped.
			Any msgEnvelope = Any.parseFrom(message);

			// Case labels are "Rp/" plus the message name, matching the URLs that
			// Any.pack(message, "Rp") produces for outgoing messages. Unknown URLs reach default
			// and are ignored.
			switch (msgEnvelope.getTypeUrl()) {
				default:
					break;

				//region { 1. Server -> Mobile. }
				case "Rp/RpServiceMoka.OnConnectedMessage": {
					// unpack checks that the part of the URL after the slash names the target
					// message type. A mismatch throws InvalidProtocolBufferException.
					RpServiceMoka.OnConnectedMessage msgOutput = msgEnvelope.unpack(RpServiceMoka.OnConnectedMessage.class);

					onConnected(
							msgOutput.getChannel()
					);
				}
				break;
				case "Rp/RpServiceMoka.OnDisconnectedMessage": {
					RpServiceMoka.OnDisconnectedMessage msgOutput = msgEnvelope.unpack(RpServiceMoka.OnDisconnectedMessage.class);

					onDisconnected(
							msgOutput.getChannel(),
							msgOutput.getReason()
					);
				}
				break;
				case "Rp/RpServiceMoka.OnMobileInstantRecordMessage": {
					RpServiceMoka.OnMobileInstantRecordMessage msgOutput = msgEnvelope.unpack(RpServiceMoka.OnMobileInstantRecordMessage.class);

					onMobileInstantRecord(
							msgOutput.getChannel(),
							msgOutput.getRecord(),
							msgOutput.getResult()
					);
				}
				break;
				case "Rp/RpServiceMoka.OnAudioOutStop": {
					RpServiceMoka.OnAudioOutStop msgOutput = msgEnvelope.unpack(RpServiceMoka.OnAudioOutStop.class);

					// The number field becomes currentLength and result becomes errorCode.
					onAudioOutStop(
							msgOutput.getChannel(),
							msgOutput.getNumber(),
							msgOutput.getResult()
					);
				}
				break;
				case "Rp/RpServiceMoka.OnNotifyMobileReadyMessage": {
					RpServiceMoka.OnNotifyMobileReadyMessage msgOutput = msgEnvelope.unpack(RpServiceMoka.OnNotifyMobileReadyMessage.class);

					onNotifyMobileReady(
							msgOutput.getChannel()
					);
				}
				break;
				case "Rp/RpServiceMoka.OnAudioOutOpenMessage": {
					RpServiceMoka.OnAudioOutOpenMessage msgOutput = msgEnvelope.unpack(RpServiceMoka.OnAudioOutOpenMessage.class);

					// deviceId is delivered as totalLength. The close and codec-loaded cases below
					// deliver deviceId as errorCode.
					onAudioOutOpen(
							msgOutput.getChannel(),
							msgOutput.getDeviceId()
					);
				}
				break;
				case "Rp/RpServiceMoka.OnAudioOutCloseMessage": {
					RpServiceMoka.OnAudioOutCloseMessage msgOutput = msgEnvelope.unpack(RpServiceMoka.OnAudioOutCloseMessage.class);

					onAudioOutClose(
							msgOutput.getChannel(),
							msgOutput.getDeviceId()
					);
				}
				break;
				case "Rp/RpServiceMoka.OnSoundCodecInfoLoadedMessage": {
					RpServiceMoka.OnSoundCodecInfoLoadedMessage msgOutput = msgEnvelope.unpack(RpServiceMoka.OnSoundCodecInfoLoadedMessage.class);

					onSoundCodecInfoLoaded(
							msgOutput.getChannel(),
							msgOutput.getDeviceId()
					);
				}
				break;
				case "Rp/RpServiceMoka.OnAudioDataLoadedMessage": {
					RpServiceMoka.OnAudioDataLoadedMessage msgOutput = msgEnvelope.unpack(RpServiceMoka.OnAudioDataLoadedMessage.class);

					// The camera field is delivered as errorCode and data as the audio bytes.
					onAudioDataLoaded(
							msgOutput.getChannel(),
							msgOutput.getCamera(),
							msgOutput.getData()
					);
				}
				break;
				//endregion
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	public void requestVoid(Message message) {
		// With the prefix "Rp", the type URL becomes "Rp/" followed by the message's full name,
		// the form that onReceive switches on.
		Any msgEnvelope = Any.pack(message, "Rp");

		byte[] data = msgEnvelope.toByteArray();
		// messageSize is always data.length, both here and in the two sibling request methods.
		nativeRequestVoid(data, data.length);
	}

	public boolean requestBoolean(Message message) {
		Any msgEnvelope = Any.pack(message, "Rp");

		byte[] data = msgEnvelope.toByteArray();
		return nativeRequestBool(data, data.length);
	}

	public int requestInt(Message message) {
		Any msgEnvelope = Any.pack(message, "Rp");

		byte[] data = msgEnvelope.toByteArray();
		return nativeRequestInt(data, data.length);
	}

	@JNIimplement
	private native void nativeRequestVoid(byte[] message, int messageSize);

	@JNIimplement
	private native boolean nativeRequestBool(byte[] message, int messageSize);

	@JNIimplement
	private native int nativeRequestInt(byte[] message, int messageSize);

	//endregion

	public void setListener(RjServiceMokaListener listener) {
		// Replacing or clearing the listener takes effect for the next dispatched event; passing
		// null silences events.
		_decodedListener = listener;
	}
}
