/*
 * Bridges Java callers and a native peer by exchanging protobuf messages wrapped in Any envelopes.
 * Each outgoing call builds a request message, packs it under the Rp type URL prefix and hands the
 * serialized bytes to one of three native request entry points, chosen by the result type it
 * expects back. Native code pushes events back through onReceiveProtoBuffer, and onReceive
 * dispatches them on the envelope's type URL to the handler methods. Most handlers forward to the
 * decoded listener, while the two raw frame events go to the raw frame listener. Per-channel
 * WatchStatus snapshots are cached in a TreeMap guarded by synchronizing on the map itself:
 * onStatusLoaded fills it, onDisconnected removes channels and reset clears it, and the query
 * methods read from it. The native peer is created in the constructor and released once by
 * destroy(), either directly or through finalize.
 */
package com.zennenor.android.redx.control;

import com.google.protobuf.Any;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

import com.zennenor.android.redx.REDFramework;
import com.zennenor.android.redx.annotation.JNIimplement;
import com.zennenor.android.redx.common.RjListener;
import com.zennenor.android.redx.rp.RpStruct;
import com.zennenor.android.redx.rp.RpStruct.AlarmDevice;
import com.zennenor.android.redx.rp.RpStruct.AudioFormat;
import com.zennenor.android.redx.rp.RpStruct.CameraStatus;
import com.zennenor.android.redx.rp.RpStruct.ChannelSet;
import com.zennenor.android.redx.rp.RpStruct.CrmResponseInfo;
import com.zennenor.android.redx.rp.RpStruct.DeviceConnectInfo;
import com.zennenor.android.redx.rp.RpStruct.Frame;
import com.zennenor.android.redx.rp.RpStruct.NetworkUsage;
import com.zennenor.android.redx.rp.RpStruct.Point;
import com.zennenor.android.redx.rp.RpStruct.PtzPreset;
import com.zennenor.android.redx.rp.RpStruct.TemperatureSensorInfo;
import com.zennenor.android.redx.rp.RpStruct.WatchStatus;
import com.zennenor.android.redx.rp.RpType;
import com.zennenor.android.redx.rp.RpType.AdvancedPtzCommand;
import com.zennenor.android.redx.rp.RpType.PtzCommand;
import com.zennenor.android.redx.rp.RpType.RDisconnectReason;
import com.zennenor.android.redx.rp.RpType.RemoteSupport;
import com.zennenor.android.redx.rp.RpType.SyraRaStatus;
import com.zennenor.android.redx.rp.RpWatch.ConnectAudioMessage;
import com.zennenor.android.redx.rp.RpWatch.ConnectDeviceMessage;
import com.zennenor.android.redx.rp.RpWatch.ConnectStreamingMessage;
import com.zennenor.android.redx.rp.RpWatch.DisconnectAudioMessage;
import com.zennenor.android.redx.rp.RpWatch.DisconnectMessage;
import com.zennenor.android.redx.rp.RpWatch.IsPTZAbfMessage;
import com.zennenor.android.redx.rp.RpWatch.OnAudioConnectedMessage;
import com.zennenor.android.redx.rp.RpWatch.OnAudioDataLoadedMessage;
import com.zennenor.android.redx.rp.RpWatch.OnAudioDisconnectedMessage;
import com.zennenor.android.redx.rp.RpWatch.OnConnectedMessage;
import com.zennenor.android.redx.rp.RpWatch.OnCrmRemoteControlMessage;
import com.zennenor.android.redx.rp.RpWatch.OnDewarpInfoLoadedMessage;
import com.zennenor.android.redx.rp.RpWatch.OnDisconnectedMessage;
import com.zennenor.android.redx.rp.RpWatch.OnFrameLoadedMessage;
import com.zennenor.android.redx.rp.RpWatch.OnNetworkUsageMessage;
import com.zennenor.android.redx.rp.RpWatch.OnReceivingAudioClosedMessage;
import com.zennenor.android.redx.rp.RpWatch.OnReceivingAudioFormatChangedMessage;
import com.zennenor.android.redx.rp.RpWatch.OnReceivingAudioOpenedMessage;
import com.zennenor.android.redx.rp.RpWatch.OnRecvFrameDropMessage;
import com.zennenor.android.redx.rp.RpWatch.OnRecvFrameFromNetworkMessage;
import com.zennenor.android.redx.rp.RpWatch.OnRecvPTZPresetListMessage;
import com.zennenor.android.redx.rp.RpWatch.OnRecvProfileData;
import com.zennenor.android.redx.rp.RpWatch.OnRecvSyraRaCommandResponseMessage;
import com.zennenor.android.redx.rp.RpWatch.OnRecvSyraRaStatusMessage;
import com.zennenor.android.redx.rp.RpWatch.OnRecvTemperatureSensorInfoMessage;
import com.zennenor.android.redx.rp.RpWatch.OnSendingAudioClosedMessage;
import com.zennenor.android.redx.rp.RpWatch.OnSendingAudioOpenedMessage;
import com.zennenor.android.redx.rp.RpWatch.OnStatusLoadedMessage;
import com.zennenor.android.redx.rp.RpWatch.RequestCrmRemoteControlMessage;
import com.zennenor.android.redx.rp.RpWatch.RequestNetworkUsageMessage;
import com.zennenor.android.redx.rp.RpWatch.RequestPTZPresetListMessage;
import com.zennenor.android.redx.rp.RpWatch.RequestPTZPresetMoveMessage;
import com.zennenor.android.redx.rp.RpWatch.RequestProfileDataMessage;
import com.zennenor.android.redx.rp.RpWatch.RequestReceivingAudioCloseMessage;
import com.zennenor.android.redx.rp.RpWatch.RequestReceivingAudioOpenMessage;
import com.zennenor.android.redx.rp.RpWatch.RequestRemoteStatusMesssage;
import com.zennenor.android.redx.rp.RpWatch.RequestSyraRaCommandMessage;
import com.zennenor.android.redx.rp.RpWatch.RequestSendingAudioCloseMessage;
import com.zennenor.android.redx.rp.RpWatch.RequestSendingAudioOpenMessage;
import com.zennenor.android.redx.rp.RpWatch.SendAudioDataMessage;
import com.zennenor.android.redx.rp.RpWatch.SendDeviceControlSirenOffMessage;
import com.zennenor.android.redx.rp.RpWatch.SetAdvancedPTZMessage;
import com.zennenor.android.redx.rp.RpWatch.SetAlarmOutMessage;
import com.zennenor.android.redx.rp.RpWatch.SetBeepControlMessage;
import com.zennenor.android.redx.rp.RpWatch.SetCameraListMessage;
import com.zennenor.android.redx.rp.RpWatch.SetPTZMessage;
import com.zennenor.android.redx.util.PeerMemory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements RjListener so native code can deliver serialized events through onReceiveProtoBuffer;
 * the _listener field below holds this same instance as that listener.
 */
@JNIimplement
@SuppressWarnings({"unused"})
public class RjControlWatch implements RjListener
{
	// Runs REDFramework.load() once, when the class is initialised, so it happens before the
	// constructor calls the native create().
	static
	{
		REDFramework.load();
	}
	
	// Holds the shared instance used by getInstance(); it is public and can be reassigned from
	// outside, which getInstance() would then return.
	public static RjControlWatch __instance__;

	// Creates the instance lazily on the first call and returns that same object afterwards, as
	// long as __instance__ is not reassigned or set back to null.
	public static RjControlWatch getInstance()
	{
		if (__instance__ == null)
			__instance__ = new RjControlWatch();
		
		return __instance__;
	}
	
	// Field initializers, including _peer = 0, run before this body, so the handle returned by
	// create() is the value kept. Each new instance gets its own native peer, so constructing
	// directly instead of through getInstance() yields a separate native object.
	public RjControlWatch()
	{
		// When we create the Java Class we also need to create the C/C++ Instance
		_peer = this.create();
	}
	
	// Synchronized and guarded by the zero check, so the native peer is released at most once even
	// when destroy() is called again, for example later by finalize.
	public final synchronized void destroy()
	{
		if (_peer != 0)
		{
			this.destroy(_peer);
			// Zeroing the handle marks the peer as released, which makes any later destroy() skip
			// the native call.
			_peer = 0;
		}
	}
	
	
	// -------------------------------------------------------------------------------------------------------------------------
	// Observer
	// -------------------------------------------------------------------------------------------------------------------------
	/** Listener Interface 정의 */
	public interface RjControlWatchListener
	{
		/** 카메라 상태가 변경될 때 호출 */
		void onCameraStateChanged(int channel, int camera, RpType.CameraState cameraState);

		/** 장비 정보를 받았을 때 호출 */
		void onConnected(int channel, RpStruct.DeviceInfo device);

		/** 장비 연결이 끊겼을 때 호출 */
		void onDisconnected(int channel, RDisconnectReason reason);

		/** 프레임을 받았을 때 호출 */
		void onFrameLoaded(int channel, Frame frame);

		/** 오디오 연결이 성립되었을 때 호출 */
		void onAudioConnected(int channel);

		/** 오디오 연결이 끊겼을 때 호출 */
		void onAudioDisconnected(int channel, RDisconnectReason reason);

		/**
		 * Carries the raw audio bytes from an OnAudioDataLoadedMessage for one camera of a
		 * channel.
		 */
		void onAudioDataLoaded(int channel, int camera, ByteString audioData);
		
		/** 장비 상태를 받았을 때 호출 */
		void onStatusLoaded(int channel);
		
		/** 네트워크 사용량 정보를 받았을 때 호출 */
		void onNetworkUsage(RpStruct.NetworkUsage usage);
				
		/**
		 * Reports the audio format of a receiving audio stream that was opened for a camera.
		 */
		void onReceivingAudioOpened(int channel, int camera, RpStruct.AudioFormat format);
		
		void onReceivingAudioClosed(int channel, int camera);
		
		/**
		 * The allow flag is taken from the available field of OnSendingAudioOpenedMessage.
		 */
		void onSendingAudioOpened(int channel, int camera, boolean allow, RpStruct.AudioFormat format);
		
		void onSendingAudioClosed(int channel, int camera);
		
		/**
		 * Reports a new format for a receiving audio stream that is already open.
		 */
		void onReceivingAudioFormatChanged(int channel, int camera, AudioFormat format);
		
		/**
		 * Receives the preset list carried by OnRecvPTZPresetListMessage, unchanged.
		 */
		void onReceivePTZPresetList(int channel, List<RpStruct.PtzPreset> presets);

		void onReceiveTemperatureSensorInfo(int channel, List<RpStruct.TemperatureSensorInfo> sensors);
		
		/**
		 * Receives the status and command responses from the SyraRa status and command response
		 * messages, with the channel they came from.
		 */
		void onSyraRaStatus(int channel, RpType.SyraRaStatus status);
		
		void onSyraRaCommandResponse(int channel, RpType.SyraRaCommand command, RpType.SyraRaResult result);
		
		void onCrmRemoteControlResponse(int channel, RpStruct.CrmResponseInfo response);

		/**
		 * Takes no channel, because OnRecvProfileData is forwarded with only its info field.
		 */
		void onReceiveProfileData(RpStruct.ProfileInfo info);
	}
	
	
	/** Frame 수신 및 Frame Drop 여부를 수신하기 위한 Listener */
	public interface RjRawFrameListener
	{
		/**
		 * Called for each OnRecvFrameFromNetworkMessage with only the channel and camera; no frame
		 * data is passed on this path.
		 */
		void onRawFrameReceived(int channel, int camera);
		
		/** Frame이 Drop 되었을 때 호출 */
		void onRawFrameDropped(int channel, int camera, int dropCount);
	}
	
	
	
	// Any.pack with the prefix Rp gives a type URL of the form Rp/<full message name>, the same
	// form onReceive switches on. The serialized envelope and its byte length are then passed to
	// the native side, which returns the boolean result.
	public boolean requestBoolean(Message message)
	{
		byte[] data = Any.pack(message, "Rp").toByteArray();
		return this.nativeRequestBool(data, data.length);
	}
	
	// Same packing as requestBoolean, but the native side returns an int.
	public int requestInt(Message message)
	{
		byte[] data = Any.pack(message, "Rp").toByteArray();
		return this.nativeRequestInt(data, data.length);
	}
	
	// Same packing as requestBoolean; no result comes back to the caller.
	public void requestVoid(Message message)
	{
		byte[] data = Any.pack(message, "Rp").toByteArray();
		this.nativeRequestVoid(data, data.length);
	}
	
	// -------------------------------------------------------------------------------------------------------------------------
	// Common
	// -------------------------------------------------------------------------------------------------------------------------

	public RjControlWatchListener _decodedListener;
	// Kept apart from _decodedListener so that only OnRecvFrameFromNetworkMessage and
	// OnRecvFrameDropMessage reach it; it may stay null, and those events are then dropped.
	public RjRawFrameListener _rawFrameListener;
	
	// Latest WatchStatus per channel, kept in ascending channel order. Every access in this class
	// locks the map itself, and outside code that reads this public field should take the same
	// lock. Entries are added only by onStatusLoaded, removed by onDisconnected and cleared by
	// reset.
	public TreeMap<Integer, WatchStatus> _watchStatusInfo = new TreeMap<Integer, WatchStatus>();
	// For a known channel, returns the alarm out list taken straight from the stored message. For
	// an unknown channel it returns a new empty list, so callers never receive null.
	public List<AlarmDevice> alarmOutList(int channel)
	{
		ArrayList<AlarmDevice> ret = new ArrayList<AlarmDevice>();
		synchronized (_watchStatusInfo)
		{
			if (_watchStatusInfo.containsKey(channel))
				return _watchStatusInfo.get(channel).getAlarmOutDevicesList();
			else
				return ret;
		}
	}

	
	
	// Counts the channels that have a stored status. A channel reached through connectDevice is
	// not counted until its first OnStatusLoadedMessage arrives.
	public int connectedChannelCount()
	{
		synchronized (_watchStatusInfo)
		{
			return _watchStatusInfo.size();
		}
	}
	
	// Adds up the camera status entries of all channels regardless of state; for example, channels
	// holding 4 and 8 entries give 12.
	public int totalCameraCount()
	{
		synchronized (_watchStatusInfo)
		{
			int ret = 0;
			for (WatchStatus watchStatus : _watchStatusInfo.values())
				ret += watchStatus.getCameraStatusCount();
			
			return ret;
		}
	}
	
	// Returns true at the first camera with an active heatmap on any channel, and false when the
	// map is empty.
	public boolean hasHeatmap()
	{
		synchronized (_watchStatusInfo)
		{
			for (WatchStatus watchStatus : _watchStatusInfo.values())
			{
				for (CameraStatus cameraStatus : watchStatus.getCameraStatusList())
				{
					if(cameraStatus.getIsActiveHeatmap())
					{
						return true;
					}
				}
			}
			return false;
		}
	}
	
	
	// True as soon as any cached camera on any channel is in CAMERA_STATE_ACTIVE; false when the
	// map is empty or no camera is active.
	public boolean hasValidCamera()
	{
		synchronized (_watchStatusInfo)
		{
			for (WatchStatus watchStatus : _watchStatusInfo.values())
			{
				for (CameraStatus cameraStatus : watchStatus.getCameraStatusList())
				{
					if (cameraStatus.getState() == RpType.CameraState.CAMERA_STATE_ACTIVE)
					{
						return true;
					}
				}
			}
			
			return false;
		}
	}
	
	// Uses the camera number as an index into the channel's camera status list, not as a match on
	// getCamera() the way cameraStatus() does. The count check skips indices at or past the list
	// size; for example, with 4 entries, camera 4 is skipped.
	public boolean hasValidCameraInList(ArrayList<ChannelSet> cameraList)
	{
		synchronized (_watchStatusInfo)
		{
			for (ChannelSet channelSet : cameraList)
			{
				if (_watchStatusInfo.containsKey(channelSet.getChannel()))
				{
					WatchStatus watchStatus = _watchStatusInfo.get(channelSet.getChannel());
					if(watchStatus.getCameraStatusCount() > channelSet.getCamera())
					{
						CameraStatus cameraStatus = watchStatus.getCameraStatus(channelSet.getCamera());
						if (cameraStatus.getState() == RpType.CameraState.CAMERA_STATE_ACTIVE) {
							return true;
						}
					}
				}
			}
			return false;
		}
	}
	// Clears only the cached statuses and leaves native connections as they are; the next
	// OnStatusLoadedMessage for a channel stores it again as a fresh entry.
	public void reset()
	{
		synchronized (_watchStatusInfo)
		{
			_watchStatusInfo.clear();
		}
	}
	
	// Plain unsynchronized assignment. The handlers read the field at each event, so a replacement
	// applies from the next event, and null silences all decoded events.
	public void setListener(RjControlWatchListener listener)
	{
		_decodedListener = listener;
	}
	
	public void setRawFrameListener(RjRawFrameListener listener)
	{
		_rawFrameListener = listener;
	}
	
	// -------------------------------------------------------------------------------------------------------------------------
	// Java To Jni Method
	// -------------------------------------------------------------------------------------------------------------------------
	
	@JNIimplement
	public native long create();
	
	// Releases the native object behind the given handle; within this class it is called only from
	// destroy(), which also clears _peer.
	@JNIimplement
	public native void destroy(long peer);

	// Receives the serialized Any envelope together with its length, as built by requestBoolean.
	@JNIimplement
	private native boolean nativeRequestBool(byte[] message, int length);
	
	@JNIimplement
	private native int nativeRequestInt(byte[] message, int length);
	
	@JNIimplement
	private native void nativeRequestVoid(byte[] message, int length);
	
	@JNIimplement
	private native void nativeSendAudio(int channel, int camera, byte[] message, int length);
	
	
	// Returns whatever int the native side gives back for the connect request; the cache is not
	// touched here.
	public int connectDevice(DeviceConnectInfo connectInfo)
	{
		ConnectDeviceMessage.Builder builder = ConnectDeviceMessage.newBuilder();
		builder.setConnectInfo(connectInfo);
		
		return this.requestInt(builder.build());
	}
	
	// connectWithReset is a boxed Boolean and is unboxed by the setter, so passing null throws
	// NullPointerException. Every entry of connectTicketMap is copied into the camera map field.
	public int connectStreaming(String streamingGuid, Map<Integer, String> connectTicketMap, Boolean connectWithReset)
	{
		ConnectStreamingMessage.Builder builder = ConnectStreamingMessage.newBuilder();
		
		builder.setStreamingGuid(streamingGuid);
		builder.putAllCameraMap(connectTicketMap);
		builder.setIsConnectWithReset(connectWithReset);
		
		return this.requestInt(builder.build());
	}
	
	// Returns the native boolean result for the audio connection request on the given channel and
	// port.
	public boolean connectAudio(int channel, int port)
	{
		ConnectAudioMessage.Builder builder = ConnectAudioMessage.newBuilder();
		builder.setChannel(channel);
		builder.setPort(port);
		return this.requestBoolean(builder.build());
	}
	
	// Only sends the request. The channel's cache entry is removed later, when
	// OnDisconnectedMessage reaches onDisconnected.
	public void disconnect(int channel)
	{
		DisconnectMessage.Builder builder = DisconnectMessage.newBuilder();
		builder.setChannel(channel);
		this.requestVoid(builder.build());
	}
	
	public void disconnectAudio(int channel, int camera)
	{
		DisconnectAudioMessage.Builder builder = DisconnectAudioMessage.newBuilder();
		builder.setChannel(channel);
		builder.setCamera(camera);
		this.requestVoid(builder.build());
	}
	
	// Sends one disconnect request for each channel that has a stored status, in ascending channel
	// order, while holding the map lock. Channels without a status yet are not covered.
	public void disconnect()
	{
		synchronized (_watchStatusInfo)
		{
			for (int channel : _watchStatusInfo.keySet())
				this.disconnect(channel);
		}
	}
	
	// Passes the whole channel and camera selection in one message and returns the native boolean
	// result.
	public boolean setCameraList(ArrayList<ChannelSet> channelSets)
	{
		SetCameraListMessage.Builder builder = SetCameraListMessage.newBuilder();
		builder.addAllChannelSets(channelSets);
		return this.requestBoolean(builder.build());
	}

	// Sends one status request for each cached channel while holding the lock; the boolean results
	// are discarded, and channels with no stored status are not asked.
	public void requestRemoteStatus()
	{
		synchronized (_watchStatusInfo)
		{
			for (int channel : _watchStatusInfo.keySet())
			{
				RequestRemoteStatusMesssage.Builder builder = RequestRemoteStatusMesssage.newBuilder();
				builder.setChannel(channel);
				this.requestBoolean(builder.build());
			}
		}
	}
	
	
	// Neither this request nor requestNetworkUsage names a channel, and their results come back as
	// OnRecvProfileData and OnNetworkUsageMessage events through onReceive.
	public void requestProfileDataMessage()
	{
		RequestProfileDataMessage.Builder builder = RequestProfileDataMessage.newBuilder();
		this.requestVoid(builder.build());
	}
	
	public void requestNetworkUsage()
	{
		RequestNetworkUsageMessage.Builder builder = RequestNetworkUsageMessage.newBuilder();
		this.requestVoid(builder.build());
	}
	
	// The presettoken argument is sent in the message's index field.
	public void requestPTZPresetMove(int channel, int camera, int presettoken)
	{
		RequestPTZPresetMoveMessage.Builder builder = RequestPTZPresetMoveMessage.newBuilder();
		builder.setChannel(channel);
		builder.setCamera(camera);
		builder.setIndex(presettoken);
		this.requestVoid(builder.build());
	}
	
	public void requestPTZPresetList(int channel, int camera)
	{
		RequestPTZPresetListMessage.Builder builder = RequestPTZPresetListMessage.newBuilder();
		builder.setChannel(channel);
		builder.setCamera(camera);
		this.requestVoid(builder.build());
	}
	
	// The open and close requests for receiving and sending audio share this shape: channel and
	// camera in, the native boolean result out.
	public boolean requestReceivingAudioOpen(int channel, int camera)
	{
		RequestReceivingAudioOpenMessage.Builder builder = RequestReceivingAudioOpenMessage.newBuilder();
		builder.setChannel(channel);
		builder.setCamera(camera);
		return requestBoolean(builder.build());
	}
	
	public boolean requestReceivingAudioClose(int channel, int camera)
	{
		RequestReceivingAudioCloseMessage.Builder builder = RequestReceivingAudioCloseMessage.newBuilder();
		builder.setChannel(channel);
		builder.setCamera(camera);
		return requestBoolean(builder.build());
	}
	
	public boolean requestSendingAudioOpen(int channel, int camera)
	{
		RequestSendingAudioOpenMessage.Builder builder = RequestSendingAudioOpenMessage.newBuilder();
		builder.setChannel(channel);
		builder.setCamera(camera);
		return requestBoolean(builder.build());
	}
	
	public boolean requestSendingAudioClose(int channel, int camera)
	{
		RequestSendingAudioCloseMessage.Builder builder = RequestSendingAudioCloseMessage.newBuilder();
		builder.setChannel(channel);
		builder.setCamera(camera);
		return requestBoolean(builder.build());
	}
	
	// The meaning of argument depends on the command and is passed through unchanged.
	public void setPTZ(int channel, int camera, PtzCommand command, int argument)
	{
		SetPTZMessage.Builder builder = SetPTZMessage.newBuilder();
		builder.setChannel(channel);
		builder.setCamera(camera);
		builder.setCommand(command);
		builder.setArgument(argument);
		this.requestVoid(builder.build());
	}
	
	// Sends the advanced command together with a Point for one camera; no result is returned to
	// the caller.
	public void setAdvancedPTZ(int channel, int camera, AdvancedPtzCommand command, Point point)
	{
		SetAdvancedPTZMessage.Builder builder = SetAdvancedPTZMessage.newBuilder();
		builder.setChannel(channel);
		builder.setCamera(camera);
		builder.setCommand(command);
		builder.setPoint(point);
		this.requestVoid(builder.build());
	}
	
	// The first datasize bytes of the array are copied into the message.
	public void sendAudioData(int channel, int camera, byte[] data, int datasize)
	{
		SendAudioDataMessage.Builder builder = SendAudioDataMessage.newBuilder();
		builder.setChannel(channel);
		builder.setCamera(camera);
		// ByteString.copyFrom copies the bytes, so the caller may reuse the buffer after this
		// returns; a datasize that is negative or larger than data.length throws
		// IndexOutOfBoundsException.
		ByteString audioData = ByteString.copyFrom(data, 0, datasize);
		builder.setData(audioData);
		this.requestVoid(builder.build());
	}
	
	// Takes an existing ByteString, so no extra copy is made here.
	public void sendAudioData(int channel, int camera, ByteString data)
	{
		SendAudioDataMessage.Builder builder = SendAudioDataMessage.newBuilder();
		builder.setChannel(channel);
		builder.setCamera(camera);
		builder.setData(data);
		this.requestVoid(builder.build());
	}
	
	// Asks the native side for each call instead of reading the cached status.
	public boolean isPTZAbf(int channel, int camera)
	{
		IsPTZAbfMessage.Builder builder = IsPTZAbfMessage.newBuilder();
		builder.setChannel(channel);
		builder.setCamera(camera);
		return requestBoolean(builder.build());
	}
	
	// Returns 0 for a channel with no stored status, the same result as a channel whose status
	// lists no cameras.
	public int cameraCount(int channel)
	{
		synchronized (_watchStatusInfo)
		{
			WatchStatus watchStatus = _watchStatusInfo.get(channel);
			return watchStatus == null ? 0 : watchStatus.getCameraStatusCount();
		}
	}
	
	// Matches on each entry's camera field, not on list position. When nothing matches it returns
	// a status with channel -1 and camera -1 instead of null, so callers test for -1.
	public CameraStatus cameraStatus(int channel, int camera)
	{
		synchronized (_watchStatusInfo)
		{
			WatchStatus watchStatus = _watchStatusInfo.get(channel);
			if (watchStatus != null)
				for (CameraStatus cameraStatus : watchStatus.getCameraStatusList())
				{
					if (cameraStatus.getCamera() == camera)
						return cameraStatus;
				}
			
			return CameraStatus.newBuilder().setChannel(-1).setCamera(-1).build();
		}
	}
	
	// Builds a new list in ascending channel order that the caller may modify; it is empty when no
	// status is cached.
	public ArrayList<CameraStatus> cameraStatuses()
	{
		synchronized (_watchStatusInfo)
		{
			ArrayList<CameraStatus> ret = new ArrayList<CameraStatus>();
			
			for (WatchStatus watchStatus : _watchStatusInfo.values())
			{
				ret.addAll(watchStatus.getCameraStatusList());
			}			
			return ret;
		}
	}
	
	// True if any cached channel lists the support value.
	public boolean isSupport(RemoteSupport support)
	{
		synchronized (_watchStatusInfo)
		{
			for (WatchStatus watchStatus : _watchStatusInfo.values())
				for (RemoteSupport s : watchStatus.getRemoteSupportList())
					if (s == support)
						return true;
		}
		
		return false;
	}
	
	// Checks only the given channel; an unknown channel gives false.
	public boolean isSupport(int channel, RemoteSupport support)
	{
		synchronized (_watchStatusInfo)
		{
			WatchStatus watchStatus = _watchStatusInfo.get(channel);
			if (watchStatus != null)
				for (RemoteSupport s : watchStatus.getRemoteSupportList())
					if (s == support)
						return true;
		}
		
		return false;
	}
	
	// False when the channel has no stored status or no entry with that camera number; otherwise
	// returns that entry's flag.
	public boolean isServiceBeepSupport(int channel, int camera)
	{
		synchronized (_watchStatusInfo)
		{
			if (_watchStatusInfo.containsKey(channel) == true)
			{
				for (CameraStatus cameras : _watchStatusInfo.get(channel).getCameraStatusList())
				{
					if (cameras.getCamera() == camera)
					{
						return cameras.getIsServiceBeepSupport();
					}
				}
			}
		}
		
		return false;
	}
	
	// Returns the native boolean result of the siren off request for the channel.
	public boolean sendSirenOff(int channel)
	{
		SendDeviceControlSirenOffMessage.Builder builder = SendDeviceControlSirenOffMessage.newBuilder();
		builder.setChannel(channel);
		return requestBoolean(builder.build());
	}
	
	// The guid overload sends alarm id 0 next to the guid, and the id overload below clears the
	// guid field with an empty string, so every message carries both fields.
	public void setAlarmOut(int channel, String guid, boolean on)
	{
		SetAlarmOutMessage.Builder builder = SetAlarmOutMessage.newBuilder();
		builder.setChannel(channel);
		builder.setAlarmId(0);
		builder.setAlarmGuidString(guid);
		builder.setIsOn(on);
		this.requestVoid(builder.build());
	}
	
	public void setAlarmOut(int channel, int alarmId, boolean on)
	{
		SetAlarmOutMessage.Builder builder = SetAlarmOutMessage.newBuilder();
		builder.setChannel(channel);
		builder.setAlarmId(alarmId);
		builder.setAlarmGuidString("");
		builder.setIsOn(on);
		this.requestVoid(builder.build());
	}
	
	// Like setAlarmOut, the overload without a guid sets the device guid field to an empty string
	// instead of leaving it unset.
	public void setBeepControl(int channel, String guid, boolean on)
	{
		SetBeepControlMessage.Builder builder = SetBeepControlMessage.newBuilder();
		builder.setChannel(channel);
		builder.setDeviceGuidString(guid);
		builder.setIsOn(on);
		this.requestVoid(builder.build());
	}
	
	public void setBeepControl(int channel, boolean on)
	{
		SetBeepControlMessage.Builder builder = SetBeepControlMessage.newBuilder();
		builder.setChannel(channel);
		builder.setDeviceGuidString("");
		builder.setIsOn(on);
		this.requestVoid(builder.build());
	}
	
	// The command's outcome arrives later as an OnRecvSyraRaCommandResponseMessage handled by
	// onReceive.
	public boolean sendSyraRaCommand(int channel, RpType.SyraRaCommand command)
	{
		RequestSyraRaCommandMessage.Builder builder = RequestSyraRaCommandMessage.newBuilder();
		builder.setChannel(channel);
		builder.setCommand(command);
		return requestBoolean(builder.build());
	}
	
	// Every argument is copied into a CrmRequestInfo nested in the request. The generated protobuf
	// string setters reject null with NullPointerException, so each string must be non-null.
	public boolean sendCrmRemoteControl(int channel, RpType.CrmRequestType requestType,
										String crmId, String otpCode, int otpTtl, 
										RpType.CrmOtpType otpType, String otpSessionId, String userId)
	{
		RpStruct.CrmRequestInfo.Builder crmInfo = RpStruct.CrmRequestInfo.newBuilder();
		crmInfo.setRequestType(requestType);
		crmInfo.setCrmId(crmId);
		crmInfo.setOtpCode(otpCode);
		crmInfo.setOtpTtl(otpTtl);
		crmInfo.setOtpType(otpType);
		crmInfo.setOtpSessionId(otpSessionId);
		crmInfo.setUserId(userId);
		
		RequestCrmRemoteControlMessage.Builder builder = RequestCrmRemoteControlMessage.newBuilder();
		builder.setChannel(channel);
		builder.setRequestInfo(crmInfo.build());
		return requestBoolean(builder.build());
	}
	
	@Override
	public final void finalize() throws Throwable
	{
		// Exceptions from destroy() are printed rather than thrown, and the finally block makes
		// sure super.finalize() still runs.
		try { this.destroy(); } catch (Exception e) { e.printStackTrace(); }
		finally { super.finalize(); }
	}
	
	// -------------------------------------------------------------------------------------------------------------------------
	// Jni To Java Callback Method
	// -------------------------------------------------------------------------------------------------------------------------
	@JNIimplement
	@SuppressWarnings({"unused"})
	public long _peer = 0;
	
	// Points at this instance, which receives native callbacks through onReceiveProtoBuffer.
	@JNIimplement
	@SuppressWarnings({"unused"})
	public RjListener _listener = this;
	
	@JNIimplement
	@Override
	public void onReceiveProtoBuffer(long data, int size)
	{
		// Turns the native pointer and size into a Java byte array before decoding.
		byte[] buffer = PeerMemory.allocateByteArray(data, size);
		this.onReceive(buffer);
	}

	// Parses the bytes as an Any and picks a handler by its exact type URL string. Unknown type
	// URLs match no case and are ignored. Parse or unpack failures are printed and dropped, so no
	// listener sees that event. Only InvalidProtocolBufferException is caught, and exceptions
	// thrown inside listener callbacks propagate to the caller.
	public void onReceive(byte[] bytes)
	{
		try
		{
			Any envelope = Any.parseFrom(bytes);
			switch (envelope.getTypeUrl())
			{
				case "Rp/RpWatch.OnConnectedMessage":
					{
						OnConnectedMessage m = envelope.unpack(OnConnectedMessage.class);
						this.onConnected(m.getChannel(), m.getDeviceInfo());
					}
					break;
					
				case "Rp/RpWatch.OnDisconnectedMessage":
					{
						OnDisconnectedMessage m = envelope.unpack(OnDisconnectedMessage.class);
						this.onDisconnected(m.getChannel(), m.getReason());
					}
					break;
					
				case "Rp/RpWatch.OnFrameLoadedMessage":
					{
						OnFrameLoadedMessage m = envelope.unpack(OnFrameLoadedMessage.class);
						this.onFrameLoaded(m.getChannel(), m.getFrame());
					}
					break;
					
				// Unpacking still checks that the payload matches the type URL; a mismatch goes to
				// the catch block.
				case "Rp/RpWatch.OnDewarpInfoLoadedMessage":
					{
						// Unpacked but not forwarded to the listener
						OnDewarpInfoLoadedMessage m = envelope.unpack(OnDewarpInfoLoadedMessage.class);
					}
					break;
					
				// Status messages go through onStatusLoaded, which merges them into the cache
				// before notifying the listener.
				case "Rp/RpWatch.OnStatusLoadedMessage":
					{
						OnStatusLoadedMessage m = envelope.unpack(OnStatusLoadedMessage.class);
						this.onStatusLoaded(m.getChannel(), m.getWatchStatus());
					}
					break;
					
					
				case "Rp/RpWatch.OnRecvPTZPresetListMessage":
				{
					OnRecvPTZPresetListMessage m = envelope.unpack(OnRecvPTZPresetListMessage.class);
					this.onRecvPTZPresetListMessage(m.getChannel(), m.getPresetsList());
				}
				break;
					
				case "Rp/RpWatch.OnAudioConnectedMessage":
					{
						OnAudioConnectedMessage m = envelope.unpack(OnAudioConnectedMessage.class);
						this.onAudioConnected(m.getChannel());
					}
					break;
					
				case "Rp/RpWatch.OnAudioDisconnectedMessage":
					{
						OnAudioDisconnectedMessage m = envelope.unpack(OnAudioDisconnectedMessage.class);
						this.onAudioDisconnected(m.getChannel(), m.getReason());
					}
					break;
				case "Rp/RpWatch.OnReceivingAudioOpenedMessage":
				{
					OnReceivingAudioOpenedMessage m = envelope.unpack(OnReceivingAudioOpenedMessage.class);
					this.onReceivingAudioOpened(m.getChannel(), m.getCamera(), m.getAudioFormat());
				}
				break;
				
				case "Rp/RpWatch.OnReceivingAudioClosedMessage":
				{
					OnReceivingAudioClosedMessage m = envelope.unpack(OnReceivingAudioClosedMessage.class);
					this.onReceivingAudioClosed(m.getChannel(), m.getCamera());
				}
				break;
				
				case "Rp/RpWatch.OnSendingAudioOpenedMessage":
				{
					OnSendingAudioOpenedMessage m = envelope.unpack(OnSendingAudioOpenedMessage.class);
					this.onSendingAudioOpened(m.getChannel(), m.getCamera(), m.getAvailable(), m.getAudioFormat());
				}
				break;
				
				case "Rp/RpWatch.OnSendingAudioClosedMessage":
				{
					
					OnSendingAudioClosedMessage m = envelope.unpack(OnSendingAudioClosedMessage.class);
					this.onSendingAudioClosed(m.getChannel(), m.getCamera());
				}
				break;
				
				case "Rp/RpWatch.OnReceivingAudioFormatChangedMessage":
				{
					OnReceivingAudioFormatChangedMessage m = envelope.unpack(OnReceivingAudioFormatChangedMessage.class);
					this.onReceivingAudioFormatChanged(m.getChannel(), m.getCamera(), m.getAudioFormat());
				}
				break;
				
				case "Rp/RpWatch.OnAudioDataLoadedMessage":
				{
					OnAudioDataLoadedMessage m = envelope.unpack(OnAudioDataLoadedMessage.class);
					this.onAudioDataLoaded(m.getChannel(), m.getCamera(), m.getData());
				}
				break;

				case "Rp/RpWatch.OnNetworkUsageMessage":
					{
						OnNetworkUsageMessage m = envelope.unpack(OnNetworkUsageMessage.class);
						this.onNetworkUsage(m.getUsage());
					}
					break;

				case "Rp/RpWatch.OnRecvTemperatureSensorInfoMessage":
					{
						OnRecvTemperatureSensorInfoMessage m = envelope.unpack(OnRecvTemperatureSensorInfoMessage.class);
						this.onReceiveTemperatureSensorInfo(m.getChannel(), m.getSensorsList());
					}
					break;

				case "Rp/RpWatch.OnRecvSyraRaCommandResponseMessage":
					{
						OnRecvSyraRaCommandResponseMessage m = envelope.unpack(OnRecvSyraRaCommandResponseMessage.class);
						this.onSyraRaCommandResponse(m.getChannel(), m.getCommand(), m.getResult());
					}
					break;

				case "Rp/RpWatch.OnRecvSyraRaStatusMessage":
					{
						OnRecvSyraRaStatusMessage m = envelope.unpack(OnRecvSyraRaStatusMessage.class);
						this.onSyraRaStatus(m.getChannel(), m.getStatus());
					}
					break;

				case "Rp/RpWatch.OnCrmRemoteControlMessage":
					{
						OnCrmRemoteControlMessage m = envelope.unpack(OnCrmRemoteControlMessage.class);
						this.onCrmRemoteControlResponse(m.getChannel(), m.getResponseInfo());
					}
					break;

				case "Rp/RpWatch.OnRecvProfileData":
					{
						OnRecvProfileData m = envelope.unpack(OnRecvProfileData.class);
						this.onReceiveProfileData(m.getInfo());
					}
					break;
				// Both raw frame events go to _rawFrameListener, not _decodedListener.
				case "Rp/RpWatch.OnRecvFrameFromNetworkMessage":
				{
					OnRecvFrameFromNetworkMessage m = envelope.unpack(OnRecvFrameFromNetworkMessage.class);
					this.onRawFrameReceived(m.getChannel(), m.getCamera());

				} break;
				case "Rp/RpWatch.OnRecvFrameDropMessage":
				{
					OnRecvFrameDropMessage m = envelope.unpack(OnRecvFrameDropMessage.class);
					this.onRawFrameDropped(m.getChannel(), m.getCamera(), m.getDropCount());
				} break;
			}
		}
		catch (InvalidProtocolBufferException e)
		{
			e.printStackTrace();
		}
	}



	// Leaves the cache unchanged; the channel is counted only once its status is loaded.
	public void onConnected(int channel, RpStruct.DeviceInfo info)
	{
		if (_decodedListener != null)
			_decodedListener.onConnected(channel, info);
	}
	
	// The channel is removed before the listener runs, so queries made inside the callback already
	// leave it out; for example, connectedChannelCount() returns one less.
	public void onDisconnected(int channel, RDisconnectReason reason)
	{
		synchronized (_watchStatusInfo)
		{
			_watchStatusInfo.remove(channel);
		}
		
		if (_decodedListener != null)
			_decodedListener.onDisconnected(channel, reason);
		
	}
	
	public void onAudioConnected(int channel)
	{
		if (_decodedListener != null)
			_decodedListener.onAudioConnected(channel);
	}

	public void onAudioDisconnected(int channel, RDisconnectReason reason)
	{
		if (_decodedListener != null)
			_decodedListener.onAudioDisconnected(channel, reason);
	}
	
	// The first status for a channel is stored as it arrives, with no camera state events. For a
	// channel already cached, the stored message is kept except for its camera list, so non-camera
	// fields of the incoming status are not stored.
	public void onStatusLoaded(int channel, WatchStatus watchStatus)
	{
		synchronized (_watchStatusInfo)
		{
			if (_watchStatusInfo.containsKey(channel))
			{
				// For example, with stored cameras {0, 1} and incoming {1, 2}, the result is the
				// old entry for 0 and the new entry for 1; camera 2 is not added because only
				// stored cameras are walked.
				List<CameraStatus> originCameraStatuses = _watchStatusInfo.get(channel).getCameraStatusList();
				List<CameraStatus> newCameraStatuses = watchStatus.getCameraStatusList();
				
				List<CameraStatus> actualCameraStatuses = new ArrayList<CameraStatus>();
				
				for (CameraStatus originStatus : originCameraStatuses)
				{
					boolean isCameraUpdate = false;
					for (CameraStatus newStatus : newCameraStatuses)
					{
						// Entries are matched by both their channel and camera fields, and the
						// first match wins.
						if(originStatus.getChannel() == newStatus.getChannel() && originStatus.getCamera() == newStatus.getCamera())
						{
							actualCameraStatuses.add(newStatus);
							isCameraUpdate = true;
							
							// Fires while the map lock is held. Java locks are reentrant, so the
							// listener may call the query methods on this thread, while other
							// threads wait for it to return.
							if(originStatus.getState() != newStatus.getState())
							{
								if (_decodedListener != null)
									_decodedListener.onCameraStateChanged(newStatus.getChannel(), newStatus.getCamera(), newStatus.getState());
							}
							
							break;
						}
					}
					
					if(isCameraUpdate == false)
					{
						actualCameraStatuses.add(originStatus);
					}
				}
				
				// Starts from the stored message and swaps in the merged camera list.
				WatchStatus.Builder statusBuilder = _watchStatusInfo.get(channel).toBuilder();
				statusBuilder.clearCameraStatus();
				statusBuilder.addAllCameraStatus(actualCameraStatuses);
				watchStatus = statusBuilder.build();
			}
			_watchStatusInfo.put(channel, watchStatus);
		}
		
		// Notifies after the lock is released, passing only the channel; listeners read details
		// through the query methods.
		if (_decodedListener != null)
			_decodedListener.onStatusLoaded(channel);
	}
	
	// Forwards the list as onReceivePTZPresetList on the decoded listener.
	@SuppressWarnings("unused")
	public void onRecvPTZPresetListMessage(int channel, List<PtzPreset> list)
	{
		if (_decodedListener != null)
			_decodedListener.onReceivePTZPresetList(channel, list);
	}
	
	public void onFrameLoaded(int channel, Frame frame)
	{
		if (_decodedListener != null)
			_decodedListener.onFrameLoaded(channel, frame);
	}
	public void onReceivingAudioOpened(int channel, int camera, AudioFormat format)
	{
		if (_decodedListener != null)
			_decodedListener.onReceivingAudioOpened(channel, camera, format);
	}
	public void onReceivingAudioClosed(int channel, int camera)
	{
		if (_decodedListener != null)
			_decodedListener.onReceivingAudioClosed(channel, camera);
	}
	public void onSendingAudioClosed(int channel, int camera)
	{
		if (_decodedListener != null)
			_decodedListener.onSendingAudioClosed(channel, camera);
	}
	public void onSendingAudioOpened(int channel, int camera, boolean available, AudioFormat format)
	{
		if (_decodedListener != null)
			_decodedListener.onSendingAudioOpened(channel, camera, available, format);
	}
	
	public void onReceivingAudioFormatChanged(int channel, int camera, AudioFormat format)
	{
		if (_decodedListener != null)
			_decodedListener.onReceivingAudioFormatChanged(channel, camera, format);
	}
	
	public void onAudioDataLoaded(int channel, int camera, ByteString data)
	{
		if (_decodedListener != null)
			_decodedListener.onAudioDataLoaded(channel, camera, data);
	}

	public void onNetworkUsage(NetworkUsage usage)
	{
		if (_decodedListener != null)
			_decodedListener.onNetworkUsage(usage);
	}
	
	public void onReceiveTemperatureSensorInfo(int channel, List<TemperatureSensorInfo> sensors)
	{
		if (_decodedListener != null)
			_decodedListener.onReceiveTemperatureSensorInfo(channel, sensors);
	}

	public void onSyraRaStatus(int channel, SyraRaStatus status)
	{
		if (_decodedListener != null)
			_decodedListener.onSyraRaStatus(channel, status);
	}

	public void onSyraRaCommandResponse(int channel, RpType.SyraRaCommand command, RpType.SyraRaResult result)
	{
		if (_decodedListener != null)
			_decodedListener.onSyraRaCommandResponse(channel, command, result);
	}

	public void onCrmRemoteControlResponse(int channel, CrmResponseInfo response)
	{
		if (_decodedListener != null)
			_decodedListener.onCrmRemoteControlResponse(channel, response);
	}

	public void onReceiveProfileData(RpStruct.ProfileInfo info)
	{
		if (_decodedListener != null)
			_decodedListener.onReceiveProfileData(info);
	}

	// Silently ignored while no raw frame listener is set.
	public void onRawFrameReceived(int channel, int camera)
	{
		if (_rawFrameListener != null)
			_rawFrameListener.onRawFrameReceived(channel, camera);
	}
	
	// Passes on the drop count exactly as carried by OnRecvFrameDropMessage.
	public void onRawFrameDropped(int channel, int camera, int dropCount)
	{
		if (_rawFrameListener != null)
			_rawFrameListener.onRawFrameDropped(channel, camera, dropCount);
	}
}
