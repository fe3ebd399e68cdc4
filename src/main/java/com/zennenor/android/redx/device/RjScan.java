/*
 * Drives device discovery and authentication through a native peer, sending Any-packed protobuf
 * requests with the "Rp" prefix and dispatching incoming events on their type URL. A scan must
 * come first: requestScan clears the previous result, onDeviceScanned records the device that was
 * found, and only after that will requestAuthenticate send credentials, merged onto the recorded
 * device. onScanFinished ends the scan and reports the outcome, with the recorded DeviceInfo or an
 * empty one, to the RjScanListener; onDeviceAuthenticated forwards authentication results. The
 * native handle in _peer is created in the constructor and freed once by destroy or finalize.
 */
package com.zennenor.android.redx.device;

import com.google.protobuf.Any;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

import com.zennenor.android.redx.REDFramework;
import com.zennenor.android.redx.annotation.JNIimplement;
import com.zennenor.android.redx.common.RjListener;
import com.zennenor.android.redx.rp.RpScan.CancelAuthenticateMessage;
import com.zennenor.android.redx.rp.RpScan.CancelScanMessage;
import com.zennenor.android.redx.rp.RpScan.OnDeviceAuthenticatedMessage;
import com.zennenor.android.redx.rp.RpScan.OnDeviceScannedMessage;
import com.zennenor.android.redx.rp.RpScan.OnScanFinishedMessage;
import com.zennenor.android.redx.rp.RpScan.OnScanProgressMessage;
import com.zennenor.android.redx.rp.RpScan.RequestAuthenticateMessage;
import com.zennenor.android.redx.rp.RpScan.RequestScanMessage;
import com.zennenor.android.redx.rp.RpStruct.DeviceInfo;
import com.zennenor.android.redx.rp.RpStruct.ScanInfo;
import com.zennenor.android.redx.rp.RpType.ScanFinishReason;
import com.zennenor.android.redx.rp.RpType.ScanType;
import com.zennenor.android.redx.util.PeerMemory;

/**
 * This class is an interface class that provides the ability to manage device
 * status to a separate device or server to find the device.
 */
@JNIimplement
public class RjScan implements RjListener {

	/* Java has its own unique lifecycle management. Pointers created within Java are separated and managed by Java.
	   */
	@JNIimplement
	public  long			 _peer = 0;
	@JNIimplement
	public RjListener		 _listener = this;

    public RjScanListener	 _decodedListener;

	public static RjScan	 __instance__;

	/**
	 * Holds the last device reported by onDeviceScanned; requestScan resets it to null, and
	 * onScanFinished may fill it with an empty placeholder.
	 */
	public DeviceInfo		_scanedDeviceInfo;
	/**
	 * Becomes true only in onDeviceScanned, and requestAuthenticate requires it.
	 */
	public boolean			_isScaned = false;
	/**
	 * Set by requestScan and cleared by cancelScan or onScanFinished, so a cancel is sent at most
	 * once per scan.
	 */
	public boolean			_isScanning = false;
	
	private boolean			checkListener(){
		return (_decodedListener != null);
	}

    public RjScan(){
    	_peer = create();
    }

	/**
	 * Interface for create instance Or get RjScan Instance
	 * @return RjScan instance
	 */
	public static RjScan		getInstance(){
        // Lazily creates the shared instance on the first call and returns it afterwards; directly
        // constructed objects are separate from it.
        if( __instance__ == null ){
        	__instance__ = new RjScan();
        }
		return __instance__;
	}

    public void requestScan(ScanType scanType, String ipAddress, int port, String fenServerAddress, int fenServerPort){
    	// Clears the previous result before sending the request, so an authenticate call cannot
    	// use a device from an earlier scan.
    	_isScaned = false;
    	_isScanning = true;
    	_scanedDeviceInfo = null;

        ScanInfo requestInfo = ScanInfo.newBuilder()
				.setScanType(scanType)
                .setAddress(ipAddress)
                .setPort(port)
                .setFenServerAddress(fenServerAddress)
                .setFenServerPort(fenServerPort)
                .build();
    	requestVoid(RequestScanMessage.newBuilder().setScanInfo(requestInfo).build());
    }

    public boolean requestAuthenticate(String userId, String userPw, boolean isPasswordEncrypted){
        // Without a scanned device this returns false without reaching the native side, even after
        // onScanFinished has stored a placeholder.
        if(!_isScaned)
            return false;
        // Starts from every field of the scanned device and overrides only the user id, password
        // and encryption flag.
        DeviceInfo deviceInfo = DeviceInfo.newBuilder().mergeFrom(_scanedDeviceInfo)
                .setUserId(userId)
                .setUserPw(userPw)
                .setIsPasswordEncrypted(isPasswordEncrypted)
                .build();

        return requestBoolean(RequestAuthenticateMessage.newBuilder().setDeviceInfo(deviceInfo).build());
    }

    public void cancelAuthenticate(){
    	requestVoid(CancelAuthenticateMessage.newBuilder().build());
    }

    public void cancelScan(){
        // After the scan has finished or been cancelled this does nothing, so no cancel message
        // goes out for an idle scan.
        if(_isScanning) {
            _isScanning = false;
            requestVoid(CancelScanMessage.newBuilder().build());
        }
    }

    public boolean requestBoolean(Message m){
        // The "Rp" prefix produces type URLs such as "Rp/RpScan.OnScanFinishedMessage", the form
        // onReceive matches.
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
    	// Idempotent: once the handle is reset to 0, later calls, including the one from finalize,
    	// skip the native destroy.
    	if( _peer != 0 ){
    		destroy(_peer);
    		_peer = 0;
    	}
    }
    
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

    @JNIimplement
    public native long			create();
    @JNIimplement
    public native void			destroy(long l);
    @JNIimplement
    private native boolean		nativeRequestBool(byte[] buffer, int size);
    @JNIimplement
    private native int			nativeRequestInt(byte[] buffer, int size);
    @JNIimplement
    private native void			nativeRequestVoid(byte[] buffer, int size);

    public void	onReceive(byte[] buffer) {
    	try {
    		Any request = Any.parseFrom(buffer);
    		// Unknown type URLs reach the default branch and are ignored; parse or unpack failures
    		// are only printed.
    		switch(request.getTypeUrl()){
    			case "Rp/RpScan.OnDeviceScannedMessage":
    				OnDeviceScannedMessage scanned = request.unpack(OnDeviceScannedMessage.class);
    				onDeviceScanned(scanned.getScanType(), scanned.getDeviceInfo());
    				break;
    			case "Rp/RpScan.OnDeviceAuthenticatedMessage":
                    onDeviceAuthenticated(request.unpack(OnDeviceAuthenticatedMessage.class).getDeviceInfo());
    				break;
    			case "Rp/RpScan.OnScanProgressMessage":
    				OnScanProgressMessage progress = request.unpack(OnScanProgressMessage.class);
    				onScanProgress(progress.getScanType(), progress.getPercent());
    				break;
    			case "Rp/RpScan.OnScanFinishedMessage":
    				OnScanFinishedMessage finished = request.unpack(OnScanFinishedMessage.class);
    				onScanFinished(finished.getScanType(), finished.getFinishReason());
    				break;
    			default:
    				break;
    		}
    	} catch (InvalidProtocolBufferException e) {
    		e.printStackTrace();
    	}
    }

    @Override
    @JNIimplement
    public void onReceiveProtoBuffer(long ptr, int size) {
        // Turns the native pointer and length into a byte array through PeerMemory before
        // decoding.
        byte[] buf = PeerMemory.allocateByteArray(ptr, size);
        onReceive(buf);
    }

    public void onDeviceScanned(ScanType scanType, DeviceInfo deviceInfo) {
    	// Records the device without notifying the listener; it is reported later through
    	// onScanFinished.
    	_scanedDeviceInfo = deviceInfo;
        _isScaned = true;
    }

    public void onDeviceAuthenticated(DeviceInfo deviceInfo) {
        // Authentication results are dropped until some DeviceInfo is stored.
        if(_scanedDeviceInfo == null)
            return;
        if(_decodedListener != null)
            _decodedListener.onDeviceAuthenticated(deviceInfo);
    }

    public void onScanFinished(ScanType scanType, ScanFinishReason finishReason) {
    	_isScanning = false;
    	if(checkListener()){
            if(_scanedDeviceInfo == null)
                _scanedDeviceInfo = DeviceInfo.newBuilder().buildPartial();
            _decodedListener.onScanFinished(_isScaned, finishReason, _scanedDeviceInfo);
    	}
    }

    /**
     * Progress events are decoded but not forwarded anywhere.
     */
    public void onScanProgress(ScanType scanType, int scanPercent) {
    }
    
    /**
     * Set RjScanListener to send call back event
     * @param listener
     */
	public void setListener(RjScanListener listener) {
		// Replaces any earlier listener; with null, onScanFinished still clears _isScanning but
		// reports nothing.
		_decodedListener = listener;
	}
    /**
     * Interface for receiving callback event from RjScan
     */
	public static interface	RjScanListener {
	    public void onDeviceAuthenticated(DeviceInfo deviceInfo);
	    public void onScanFinished(boolean scanResult, ScanFinishReason finishReason, DeviceInfo deviceInfo);
	}
	static {
		// Runs once at class initialization, before the constructor can call create().
		REDFramework.load();
	}
}
