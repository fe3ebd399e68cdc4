/*
 * Mirrors on the Java side an admin-service connection run by a native peer. connect() resets the
 * handshake flags and sends a ConnectMessage. Native callbacks arrive through
 * onReceiveProtoBuffer, are decoded as Any messages and are routed by type URL to the connect,
 * disconnect, authority, device/layout, action-ack and push-query handlers. Received authorities,
 * root devices, layouts and action acks are cached in public lists, which the GUID lookup helpers
 * search linearly. onFullyConnected fires when the second of the authority list and the
 * device/layout list arrives, or right after onConnected in push mode, where neither list is
 * requested.
 */
package com.zennenor.android.redx.service;

import com.google.protobuf.Any;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

import com.zennenor.android.redx.REDFramework;
import com.zennenor.android.redx.annotation.JNIimplement;
import com.zennenor.android.redx.common.RjListener;
import com.zennenor.android.redx.rp.RpServiceAdmin;
import com.zennenor.android.redx.rp.RpStruct;
import com.zennenor.android.redx.rp.RpType;
import com.zennenor.android.redx.util.PeerMemory;

import java.util.ArrayList;
import java.util.List;

@JNIimplement
@SuppressWarnings("all")
public class RjServiceAdmin implements RjListener {
    static {
        // Runs once at class initialization, before any constructor calls native create().
        REDFramework.load();
    }

    public RjServiceAdmin() {
        // A nonzero _peer marks a live native peer; destroy() zeroes it.
        this._peer = this.create();
    }

    static public RjServiceAdmin __instance__ = null;

    /**
     * Creates the shared instance on the first call; later calls return the same object, and its
     * cached lists persist across connections.
     */
    static public RjServiceAdmin getInstance() {
        if(__instance__ == null) {
            __instance__ = new RjServiceAdmin();
        }

        return __instance__;
    }

    /**
     * onUserAuthority replaces this list wholesale on each message; hasUserAuthority searches it.
     */
    public ArrayList<RpType.ServiceUserAuthority> _authorityList = new ArrayList<>();
    /**
     * onDeviceLayoutList replaces this list together with _layoutList. The same list objects are
     * passed to onFullyConnected, so a listener that keeps them sees later refills.
     */
    public ArrayList<RpStruct.RootDevice> _deviceList = new ArrayList<>();
    public ArrayList<RpStruct.RootLayout> _layoutList = new ArrayList<>();
    /**
     * connect() resets both flags, and each flag is set by its own handler; whichever handler runs
     * second fires onFullyConnected.
     */
    public boolean _isDeviceLayoutReceived = false;
    public boolean _isAuthorityReceived = false;
    /**
     * True when connect() was given monitorAutoConnect false. In that mode authority messages are
     * dropped and onConnected reports full connection at once with empty lists.
     */
    public boolean _isPushConnection = false;
    /**
     * The admin service GUID from the latest OnConnectedMessage, "" until one arrives.
     */
    public String _guid = "";
    /**
     * onActionAckLoaded appends to this list, and each connect or disconnect callback clears it.
     */
    public ArrayList<RpStruct.ActionAck> _actionAckList = new ArrayList<>();

    /**
     * 카메라 GUID로부터 그 카메라의 recording 서비스 GUID를 반환함
     */
    public String getRecordingServiceGuidFromCameraGuid(String guid, boolean isDevice) {
        if(isDevice) {
            for(RpStruct.RootDevice rootDevice : this._deviceList) {
                final List<RpStruct.ChildDevice> childList = rootDevice.getChildDevicesList();
                for(RpStruct.ChildDevice childDevice : childList) {
                    if(childDevice.getGuidString().compareTo(guid) == 0) return childDevice.getRecordingServiceGuidString();
                }
            }
        }
        else {
            for(RpStruct.RootLayout rootLayout : this._layoutList) {
                final List<RpStruct.ChildDevice> childList = rootLayout.getChildDevicesList();
                for(RpStruct.ChildDevice childDevice : childList) {
                    if(childDevice.getGuidString().compareTo(guid) == 0) return childDevice.getRecordingServiceGuidString();
                }
            }
        }

        return "";
    }

    /**
     * Same search as getRecordingServiceGuidFromCameraGuid, except that it returns the matching
     * child's streaming service GUID.
     */
    public String getStreamingServiceGuidFromCameraGuid(String guid, boolean isDevice) {
        if(isDevice) {
            for(RpStruct.RootDevice rootDevice : this._deviceList) {
                final List<RpStruct.ChildDevice> childList = rootDevice.getChildDevicesList();
                for(RpStruct.ChildDevice childDevice : childList) {
                    if(childDevice.getGuidString().compareTo(guid) == 0) return childDevice.getStreamingServiceGuidString();
                }
            }
        }
        else {
            for(RpStruct.RootLayout rootLayout : this._layoutList) {
                final List<RpStruct.ChildDevice> childList = rootLayout.getChildDevicesList();
                for(RpStruct.ChildDevice childDevice : childList) {
                    if(childDevice.getGuidString().compareTo(guid) == 0) return childDevice.getStreamingServiceGuidString();
                }
            }
        }
        return "";
    }

    public String getAdminServiceGuid() {
        return this._guid;
    }

    public RpStruct.RootDevice getRootDeviceFromGuid(final String guid) {
        // Matches root devices on their own GUID, not their children's, and returns null when none
        // matches.
        for(RpStruct.RootDevice rootDevice : this._deviceList) {
            if(rootDevice.getGuidString().compareTo(guid) == 0) return rootDevice;
        }
        return null;
    }

    /**
     * 카메라 GUID로부터 그 카메라의 Root Device를 반환함
     */
    public RpStruct.RootDevice getRootDeviceFromCameraGuid(final String cameraGuid) {
        // Returns the first root device that lists a child with cameraGuid, or null when no cached
        // root device does.
        for(RpStruct.RootDevice rootDevice : this._deviceList) {
            final List<RpStruct.ChildDevice> childDeviceList = rootDevice.getChildDevicesList();
            for(RpStruct.ChildDevice childDevice : childDeviceList) {
                if(childDevice.getGuidString().compareTo(cameraGuid) == 0) return rootDevice;
            }
        }
        return null;
    }

    /**
     * 카메라 GUID로부터 그 카메라의 Root Device 의 GUID를 반환함
     */
    public String getRootGuidFromCameraGuid(String cameraGuid) {
        // Same walk as getRootDeviceFromCameraGuid but returns the root's GUID, and "" on a miss.
        for(RpStruct.RootDevice rootDevice : this._deviceList) {
            final List<RpStruct.ChildDevice> childDeviceList = rootDevice.getChildDevicesList();
            for(RpStruct.ChildDevice childDevice : childDeviceList) {
                if(childDevice.getGuidString().compareTo(cameraGuid) == 0) return rootDevice.getGuidString();
            }
        }
        return "";
    }

    /**
     * Root Device GUID로 그 Root Device의 Alarm Out Device 목록을 반환함
     */
    public List<RpStruct.AlarmDevice> getAlarmOutDeviceList(final String rootDeviceGuid) {
        // Finds the root device by its own GUID; an unknown GUID gives a new empty list rather
        // than null, so callers can iterate without a check.
        for(RpStruct.RootDevice rootDevice : this._deviceList) {
            if(rootDevice.getGuidString().compareTo(rootDeviceGuid) == 0) return rootDevice.getChildAlarmDevicesList();
        }
        return new ArrayList<>();
    }

    /**
     * 레이아웃에 DVR / Hybrid DVR / NVR 장치의 카메라가 있는지 검사함
     */
    public boolean hasNVRDeviceInLayout(RpStruct.RootLayout rootLayout) {
        // Compares every child of every cached root device with every child of the layout. The
        // first GUID match under a DVR, hybrid DVR or NVR root returns true, and matches under
        // other device types let the search go on. For example, a layout child that appears under
        // an NVR root returns true.
        final List<RpStruct.ChildDevice> childDeviceList = rootLayout.getChildDevicesList();
        for(RpStruct.RootDevice rootDevice : this._deviceList) {
            final List<RpStruct.ChildDevice> deviceChildDeviceList = rootDevice.getChildDevicesList();
            for(RpStruct.ChildDevice deviceChildDevice : deviceChildDeviceList) {
                for(RpStruct.ChildDevice childDevice : childDeviceList) {
                    if(childDevice.getGuidString().compareTo(deviceChildDevice.getGuidString()) == 0) {
                        final RpType.DeviceType deviceType = rootDevice.getDeviceType();

                        if(deviceType == RpType.DeviceType.DEVICE_TYPE_DVR ||
                                deviceType == RpType.DeviceType.DEVICE_TYPE_HYBRIDDVR ||
                                deviceType == RpType.DeviceType.DEVICE_TYPE_NVR)
                            return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean hasUserAuthority(RpType.ServiceUserAuthority authority) {
        // Enum constants are compared by identity; an empty list, as before any authority message
        // or in push mode, gives false.
        for(RpType.ServiceUserAuthority auth : this._authorityList) {
            if(auth == authority) return true;
        }
        return false;
    }

    /* RjListener */
    @Override
    @JNIimplement
    public void onReceiveProtoBuffer(long bytesAddress, int bytesLength) {
        // The native side supplies the address and length; the array PeerMemory builds from them
        // is decoded by onReceive.
        final byte[] buffer = PeerMemory.allocateByteArray(bytesAddress, bytesLength);
        this.onReceive(buffer);
    }

    public void onReceive(byte[] bytesBuffer) {
        try {
            // Malformed bytes or a failed unpack throw InvalidProtocolBufferException, which the
            // catch only prints.
            final Any raw = Any.parseFrom(bytesBuffer);
            final String messageType = raw.getTypeUrl();
            // Type URLs read "Rp/" plus a full message name; a type URL not listed here is
            // ignored.
            switch(messageType) {
                case "Rp/RpServiceAdmin.OnConnectedMessage":
                {
                    final RpServiceAdmin.OnConnectedMessage message = raw.unpack(RpServiceAdmin.OnConnectedMessage.class);
                    // The GUID is stored before onConnected runs, so a listener can call
                    // getAdminServiceGuid() inside its onConnected callback.
                    this._guid = message.getAdminServiceGuid();
                    this.onConnected(message.getChannel());
                }
                break;

                case "Rp/RpServiceAdmin.OnDisconnectedMessage":
                {
                    final RpServiceAdmin.OnDisconnectedMessage message = raw.unpack(RpServiceAdmin.OnDisconnectedMessage.class);
                    this.onDisconnected(message.getReason());
                }
                break;

                case "Rp/RpServiceAdmin.OnUserAuthorityMessage":
                {
                    // In push mode these messages are not unpacked, so _isAuthorityReceived stays
                    // false after connect() and a device/layout list alone cannot fire
                    // onFullyConnected.
                    if(!this._isPushConnection) {
                        final RpServiceAdmin.OnUserAuthorityMessage message = raw.unpack(RpServiceAdmin.OnUserAuthorityMessage.class);
                        this.onUserAuthority(message.getAuthoritiesList());
                    }
                }
                break;

                case "Rp/RpServiceAdmin.OnDeviceLayoutListMessage":
                {
                    final RpServiceAdmin.OnDeviceLayoutListMessage message = raw.unpack(RpServiceAdmin.OnDeviceLayoutListMessage.class);
                    this.onDeviceLayoutList(message.getRootDevicesList(), message.getRootLayoutsList());
                }
                break;

                case "Rp/RpServiceAdmin.OnActionAckLoadedMessage":
                {
                    final RpServiceAdmin.OnActionAckLoadedMessage onActionAckLoadedMessage = raw.unpack(RpServiceAdmin.OnActionAckLoadedMessage.class);
                    this.onActionAckLoaded(onActionAckLoadedMessage.getActionAck());
                }
                break;
                
                case "Rp/RpServiceAdmin.OnRecvResponseQueryPushNotificationMessage":
                {
                    final RpServiceAdmin.OnRecvResponseQueryPushNotificationMessage message = raw.unpack(RpServiceAdmin.OnRecvResponseQueryPushNotificationMessage.class);
                    this.onRecvResponseQueryPushNotification(message.getEnable());
                }
                break;
            }
        }
        catch(InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    public void onDeviceLayoutList(List<RpStruct.RootDevice> rootDeviceList, List<RpStruct.RootLayout> rootLayoutList) {
        // Clearing first makes each message replace the cache rather than add to it.
        this._deviceList.clear();
        this._deviceList.addAll(rootDeviceList);
        this._layoutList.clear();
        this._layoutList.addAll(rootLayoutList);
        this._isDeviceLayoutReceived = true;
        // Fires only if authorities have already arrived; otherwise onUserAuthority fires it
        // later. A repeated device/layout message after both lists have arrived fires it again.
        if(this._decodedListener != null && this._isAuthorityReceived) {
            this._decodedListener.onFullyConnected(this._authorityList, this._deviceList, this._layoutList);
        }
    }

    public void onRecvResponseQueryPushNotification(boolean enable) {
        if(this._decodedListener != null) {
            this._decodedListener.onResponseQueryPushNotification(enable);
        }
    }

    public void onUserAuthority(List<RpType.ServiceUserAuthority> authList) {
        this._authorityList.clear();
        this._authorityList.addAll(authList);
        // Mirror of onDeviceLayoutList: whichever of the two handlers runs second completes the
        // handshake.
        this._isAuthorityReceived = true;
        if(this._decodedListener != null && this._isDeviceLayoutReceived) {
            this._decodedListener.onFullyConnected(this._authorityList, this._deviceList, this._layoutList);
        }
    }

    /**
     * The listener gets onConnected first. In normal mode both lists are then requested, and their
     * replies complete the handshake through the two handlers above.
     */
    public void onConnected(int channelId) {
        if(this._decodedListener != null) {
            this._decodedListener.onConnected(channelId);
        }
        if(this._isPushConnection) {
            if(this._decodedListener != null) {
                this._decodedListener.onFullyConnected(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
            }
        }
        else {
            this.requestUserAuthority();
            this.requestDeviceLayoutList();
        }
        // Acks cached from an earlier connection are dropped on each new connection.
        this._actionAckList.clear();
    }

    public void onDisconnected(RpType.RDisconnectReason reason) {
        if(this._decodedListener != null) {
            this._decodedListener.onDisconnected(reason);
        }
        this._actionAckList.clear();
    }

    public void onActionAckLoaded(final RpStruct.ActionAck actionAck) {
        // The ack is cached before the listener runs, so the listener can find the full ack
        // through getActionAckList; the callback receives only its event key.
        this._actionAckList.add(actionAck);
        if(this._actionAckListener != null) {
            this._actionAckListener.onActionAckLoaded(actionAck.getEventKey());
        }
    }

    @JNIimplement
    public long _peer = 0L;
    @JNIimplement
    public RjListener _listener = this;

    @JNIimplement
    native public long create();

    @JNIimplement
    native public void destroy(long peer);

    /**
     * Because the method is synchronized and zeroes _peer, repeated calls, including the one from
     * finalize, release the handle at most once.
     */
    public final synchronized void destroy() {
        if(this._peer != 0L) {
            this.destroy(this._peer);
            this._peer = 0L;
        }
    }

    @Override
    public final void finalize() throws Throwable {
        // The catch prints errors so that super.finalize() still runs in the finally block.
        try {
            this.destroy();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            super.finalize();
        }
    }

    //! RjServiceAdmin - base
    public boolean requestBoolean(Message rpMessage) {
        // The Any carries the type URL "Rp/" plus the message's full name; its serialized bytes
        // and length go to the native call.
        final Any encodedMessage = Any.pack(rpMessage,
                "Rp");
        final byte[] buffer = encodedMessage.toByteArray();
        return this.nativeRequestBool(buffer, buffer.length);
    }

    @JNIimplement
    private native boolean nativeRequestBool(byte[] buffer, final int length);

    public int requestInt(Message rpMessage) {
        final Any encodedMessage = Any.pack(rpMessage,
                "Rp");
        final byte[] buffer = encodedMessage.toByteArray();
        return this.nativeRequestInt(buffer, buffer.length);
    }

    @JNIimplement
    private native int nativeRequestInt(byte[] buffer, final int length);

    public String requestString(Message rpMessage) {
        final Any encodedMessage = Any.pack(rpMessage,
                "Rp");
        final byte[] buffer = encodedMessage.toByteArray();
        return this.nativeRequestString(buffer, buffer.length);
    }

    @JNIimplement
    private native String nativeRequestString(byte[] buffer, final int length);

    public void requestVoid(Message rpMessage) {
        final Any encodedMessage = Any.pack(rpMessage,
                "Rp");
        final byte[] buffer = encodedMessage.toByteArray();
        this.nativeRequestVoid(buffer, buffer.length);
    }

    @JNIimplement
    private native void nativeRequestVoid(byte[] buffer, final int length);

    public void connect(RpStruct.DeviceConnectInfo connectInfo, String appId, String playerId) {
        // Defaults monitorAutoConnect to true, which is normal mode, where authorities and
        // device/layout lists are requested after connecting.
        this.connect(connectInfo, appId, playerId, true);
    }

    public void connect(RpStruct.DeviceConnectInfo connectInfo, String appId, String playerId, boolean monitorAutoConnect) {
        // Resetting the flags before the request makes onFullyConnected wait for replies that
        // arrive after this call; the cached lists themselves are not cleared here.
        this._isDeviceLayoutReceived = false;
        this._isAuthorityReceived = false;
        this._isPushConnection = !monitorAutoConnect;
        // The int returned by the native request is discarded.
        this.requestInt(RpServiceAdmin.ConnectMessage.newBuilder()
                .setConnectInfo(connectInfo)
                .setAppId(appId)
                .setUuid(playerId)
                .setMonitorAutoConnect(monitorAutoConnect)
                .build());
    }

    public boolean requestActionAck(int actionEventKey) {
        return this.requestBoolean(RpServiceAdmin.RequestActionAckMessage.newBuilder()
                .setEventKey(actionEventKey)
                .build());
    }

    public boolean isConnected(int channel) {
        return this.requestBoolean(RpServiceAdmin.IsConnectedMessage.newBuilder()
                .setChannel(channel)
                .build());
    }

	public void disconnect(int channel) {
        this.requestVoid(RpServiceAdmin.DisconnectMessage.newBuilder()
                .setChannel(channel)
                .build());
    }

    public boolean sendActionAck(int actionEventKey, final String actionAckMessage) {
        return this.requestBoolean(RpServiceAdmin.SendActionAckMessage.newBuilder()
                .setEventKey(actionEventKey)
                .setAckMessage(actionAckMessage)
                .build());
    }
    
    public void sendPushNotificationEnable(final boolean enable) {
         this.requestVoid(RpServiceAdmin.SendPushNotificationEnableMessage.newBuilder()
                .setEnable(enable)
                .build());
    }

    public void sendRequestQueryPushNotification() {
         this.requestVoid(RpServiceAdmin.SendRequestQueryPushNotificationMessage.newBuilder().build());
    }

    public void requestDeviceLayoutList() {
        this.requestVoid(RpServiceAdmin.GetDeviceLayoutListMessage.newBuilder()
            .build());
	}

    public void requestUserAuthority() {
        this.requestVoid(RpServiceAdmin.GetUserAuthorityMessage.newBuilder()
                .build());
    }

    /**
     * Returns the live list, not a copy; the next connect or disconnect callback clears it.
     */
    public ArrayList<RpStruct.ActionAck> getActionAckList() {
        return this._actionAckList;
    }

    //! Interfaces
    //!@md:[en]
    //! Interfaces - RjServiceAdminListener
    //!@md:[ko]
    //! Interfaces - RjServiceAdminListener
    public interface RjServiceAdminListener {
        /**
         * Receives the cached list objects themselves, or three new empty lists in push mode.
         */
        void onFullyConnected(ArrayList<RpType.ServiceUserAuthority> authorityList,
                ArrayList<RpStruct.RootDevice> deviceList,
                              ArrayList<RpStruct.RootLayout> layoutList);
        void onConnected(int channelId);
        void onDisconnected(RpType.RDisconnectReason reason);
        void onResponseQueryPushNotification(boolean enable);
    }

    /**
     * Null until setListener is called; each handler checks for null before calling it.
     */
    public RjServiceAdminListener
            _decodedListener = null;

    /**
     * The two setListener overloads differ only by parameter type, so a bare null argument is
     * ambiguous and needs a cast.
     */
    public void setListener(RjServiceAdminListener l) {
        this._decodedListener = l;
    }

    public interface RjActionAckListener {
        void onActionAckLoaded(int eventKey);
    }

    /**
     * Only onActionAckLoaded uses this listener, and it skips the call while the field is null.
     */
    public RjActionAckListener _actionAckListener = null;

    public void setListener(RjActionAckListener l) {
        this._actionAckListener = l;
    }
}
