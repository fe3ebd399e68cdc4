/*
 * Bridges Java callers to a native device-administration peer: each request builds a protobuf
 * message, wraps it in an Any with the "Rp" type-URL prefix, and passes the serialized bytes to
 * the native call whose return type matches the request. The native handle lives in _peer; the
 * constructor gets it from create(), and destroy() releases it once, either when called directly
 * or from finalize. Events flow the other way through onReceiveProtoBuffer, are parsed back into
 * an Any by onReceive, dispatched on their type URL, and forwarded to the RjAdminListener given to
 * setListener.
 */
package com.zennenor.android.redx.device;

import com.google.protobuf.Any;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

import com.zennenor.android.redx.REDFramework;
import com.zennenor.android.redx.annotation.JNIimplement;
import com.zennenor.android.redx.common.RjListener;
import com.zennenor.android.redx.rp.RpAdmin.ConnectDeviceMessage;
import com.zennenor.android.redx.rp.RpAdmin.DisconnectDeviceMessage;
import com.zennenor.android.redx.rp.RpAdmin.OnConnectedMessage;
import com.zennenor.android.redx.rp.RpAdmin.OnDisconnectedMessage;
import com.zennenor.android.redx.rp.RpAdmin.OnTwoFARegisterResultMessage;
import com.zennenor.android.redx.rp.RpAdmin.OnTwoFAVerificationResultMessage;
import com.zennenor.android.redx.rp.RpAdmin.SendTwoFARegisterMessage;
import com.zennenor.android.redx.rp.RpAdmin.SendTwoFAVerficationMessage;
import com.zennenor.android.redx.rp.RpStruct.DeviceConnectInfo;
import com.zennenor.android.redx.rp.RpType.TwoFARegisterFailReason;
import com.zennenor.android.redx.rp.RpType.TwoFAResult;
import com.zennenor.android.redx.rp.RpType.TwoFAVerifyFailReason;
import com.zennenor.android.redx.util.PeerMemory;

/**
 * This class is an interface class that provides the connectivity to query the
 * device status management and device status to the device.
 */
@JNIimplement
public class RjAdmin implements RjListener {
	
	/* Java has its own unique lifecycle management. Pointers created within Java are separated and managed by Java.
	   */
	@JNIimplement
	public  long			 	_peer = 0;
	/**
	 * Starts out as this instance, whose onReceiveProtoBuffer turns raw event buffers into typed
	 * listener calls.
	 */
	@JNIimplement
	public RjListener			_listener = this;
	
	/**
	 * Stays null until setListener is called; while it is null, every decoded event is dropped.
	 */
	public RjAdminListener		_decodedListener;
	
	public static RjAdmin		__instance__;

    public RjAdmin(){
    	// A native handle of 0 means none is held, which is the value destroy() checks and
    	// restores.
    	_peer = create();
    }

	/**
	 * Interface for create instance Or get RjAdmin Instance
	 * @return RjAdmin instance
	 */
	public static RjAdmin		getInstance(){
        // The shared instance is created lazily on the first call and returned unchanged
        // afterwards; the constructor is public, so objects made directly are separate from it.
        if( __instance__ == null ){
        	__instance__ = new RjAdmin();
        }
		return __instance__;
	}

    public int connect(DeviceConnectInfo info){
    	// The int comes back unchanged from nativeRequestInt; its meaning is set by the native
    	// side.
    	return requestInt(ConnectDeviceMessage.newBuilder().setConnectInfo(info).build());
    }

    public void disconnect(int channel){
    	requestVoid(DisconnectDeviceMessage.newBuilder().setChannel(channel).build());
    }

    public boolean sendTwoFactorAuthenticationRegister(int channel, String uuid, String deviceName){
    	return requestBoolean(SendTwoFARegisterMessage.newBuilder()
                .setChannel(channel)
                .setUUID(uuid)
                .setDeviceName(deviceName)
                .build());
    }

    public boolean sendTwoFactorAuthenticationVerification(int channel, String uuid, String deviceName){
    	return requestBoolean(SendTwoFAVerficationMessage.newBuilder()
                .setChannel(channel)
                .setUUID(uuid)
                .setDeviceName(deviceName)
                .build());
    }

    public boolean requestBoolean(Message m){
        // Packing with the prefix "Rp" gives type URLs of the form "Rp/<message full name>", the
        // same form onReceive matches for incoming events.
        byte[] arr = Any.pack(m, "Rp").toByteArray();
        return nativeRequestBool(arr, arr.length);
    }

    public int requestInt(Message m){
        byte[] arr = Any.pack(m, "Rp").toByteArray();
        return nativeRequestInt(arr, arr.length);
    }

    public void requestVoid(Message m){
        byte[] arr = Any.pack(m, "Rp").toByteArray();
        nativeRequestVoid(arr, arr.length);
    }

    public final synchronized void	destroy(){
    	// The check makes destroy idempotent: a second call, or finalize after an explicit
    	// destroy, finds 0 and does not free the handle again.
    	if( _peer != 0 ){
    		destroy(_peer);
    		_peer = 0;
    	}
    }

    @Override
	public final void finalize() throws Throwable {
		// Frees the native handle if the object is collected without an explicit destroy;
		// exceptions are only printed, and super.finalize still runs in the finally block.
		try {
			destroy();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.finalize();
		}
	}

    @JNIimplement
    public native long			create();
    @JNIimplement
    public native void			destroy(long l);
    @JNIimplement
    private native boolean      nativeRequestBool(byte[] buffer, int size);
    @JNIimplement
    private native int			nativeRequestInt(byte[] buffer, int size);
    @JNIimplement
    private native void			nativeRequestVoid(byte[] buffer, int size);

    public void			onReceive(byte[] buffer) {
    	try {
    		Any request = Any.parseFrom(buffer);
    		// Each event is matched on its full type URL, for example
    		// "Rp/RpAdmin.OnConnectedMessage"; URLs with any other text reach the default branch
    		// and are ignored.
    		switch(request.getTypeUrl()){
    			case "Rp/RpAdmin.OnConnectedMessage":
    				onConnectedAdmin(request.unpack(OnConnectedMessage.class).getChannel());
    				break;
    			case "Rp/RpAdmin.OnDisconnectedMessage":
    				OnDisconnectedMessage disconnected = request.unpack(OnDisconnectedMessage.class);
    				// getReasonValue passes the raw enum number, so reason codes this Java enum
    				// does not know still reach the listener as ints.
    				onDisconnectedAdmin(disconnected.getChannel(), disconnected.getReasonValue());
    				break;
    			case "Rp/RpAdmin.OnTwoFARegisterResultMessage":
					OnTwoFARegisterResultMessage registerResult = request.unpack(OnTwoFARegisterResultMessage.class);
					onReceiveTwoFactorAuthenticationRegisterResult(registerResult.getChannel(), registerResult.getIsRegistered(), registerResult.getResult(), registerResult.getFailReason());
    				break;
    			case "Rp/RpAdmin.OnTwoFAVerificationResultMessage":
    				OnTwoFAVerificationResultMessage verificationResult = request.unpack(OnTwoFAVerificationResultMessage.class);
					onReceiveTwoFactorAuthenticationVerificationResult(verificationResult.getChannel(), verificationResult.getIsRegistered(), verificationResult.getResult(), verificationResult.getFailReason());
    				break;
    			default:
    				break;
    		}
    	} catch (InvalidProtocolBufferException e) {
    		// Bytes that fail to parse, or a payload that does not match its type URL on unpack,
    		// are only printed; no listener method is called.
    		e.printStackTrace();
    	}
    }

    @Override
    @JNIimplement
    public void onReceiveProtoBuffer(long ptr, int size) {
        // Turns the native pointer and length into a Java byte array through PeerMemory, then
        // decodes it with onReceive.
        byte[] buf = PeerMemory.allocateByteArray(ptr, size);
        onReceive(buf);
    }

    public void onConnectedAdmin(int channel) {
    	if(_decodedListener != null)
    		_decodedListener.onConnectedAdmin(channel);
    }

    public void onDisconnectedAdmin(int channel, int result) {
    	if(_decodedListener != null)
    		_decodedListener.onDisconnectedAdmin(channel, result);
    }

    public void onReceiveTwoFactorAuthenticationRegisterResult(int channel, boolean isReg, TwoFAResult result, TwoFARegisterFailReason failReason) {
    	// Renames the callback to the listener's onReceiveTFARegisterResult and passes the four
    	// decoded fields through in order.
    	if(_decodedListener != null)
    		_decodedListener.onReceiveTFARegisterResult(channel, isReg, result, failReason);
    }

    public void onReceiveTwoFactorAuthenticationVerificationResult(int channel, boolean isRegistered, TwoFAResult result, TwoFAVerifyFailReason failReason) {
    	if(_decodedListener != null)
    		_decodedListener.onReceiveTFAVerificationResult(channel, isRegistered, result, failReason);
    }
    
    /**
     * Set RjAdminListener to send callback event
     * @param listener
     */
	public void setListener(RjAdminListener listener) {
		// Replaces any earlier listener; passing null stops delivery of events.
		_decodedListener = listener;
	}
    /**
     * Interface for receiving callback event from RjAdmin
     */
	public static interface	RjAdminListener {
	    public void onConnectedAdmin(int channel);
	    public void onDisconnectedAdmin(int channel, int result);
	    public void onReceiveTFARegisterResult(int channel, boolean isReg, TwoFAResult result, TwoFARegisterFailReason failReason);
	    public void onReceiveTFAVerificationResult(int channel, boolean isRegistered, TwoFAResult result, TwoFAVerifyFailReason failReason);
	}
	static {
		// Runs once, when the class is first initialized, so REDFramework.load comes before any
		// constructor call to create().
		REDFramework.load();
	}
}
