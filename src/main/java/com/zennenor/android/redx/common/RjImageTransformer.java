/*
 * Java side of a native image-transform object, held as a lazily created singleton with its native
 * handle in _peer. Requests for dewarp values, motion commands and resets name a channel and
 * camera pair. They are packed into Any with the "Rp" prefix and passed to native calls as bytes.
 * Replies arrive through onReceiveProtoBuffer, are copied from native memory and dispatched by
 * type URL. Creation, destruction and finalization follow the same pattern as RjCore.
 */
package com.zennenor.android.redx.common;

import com.google.protobuf.Any;
import com.google.protobuf.Message;
import com.google.protobuf.InvalidProtocolBufferException;

import com.zennenor.android.redx.REDFramework;
import com.zennenor.android.redx.annotation.JNIimplement;
import com.zennenor.android.redx.rp.RpImageTransformer;
import com.zennenor.android.redx.rp.RpStruct;
import com.zennenor.android.redx.util.PeerMemory;

public class RjImageTransformer implements RjListener {
    static {
        // Loads the native library before any native method of this class can run.
        REDFramework.load();
    }

    @JNIimplement
    public long _peer = 0;
    @JNIimplement
    public RjListener _listener;

    public static RjImageTransformer __instance__ = null;

    public RjImageTransformer() {
        this._listener = this;
        _peer = this.create();
    }

    /**
     * Created on first use, with no synchronization around the check.
     */
    public static RjImageTransformer getInstance() {
        if(__instance__ == null) {
            __instance__ = new RjImageTransformer();
        }

        return __instance__;
    }

    // 디워프(dewarp) 정보를 요구한다.
    public int getDewarpInfoRx(int channel, int camera) {
        // Returns the native int for the given channel and camera; getDewarpInfoRy below is the
        // same request for the other axis value.
        return requestInt(RpImageTransformer.GetDewarpInfoRxMessage.
                newBuilder()
                .setChannel(channel)
                .setCamera(camera)
                .build());
    }

    public int getDewarpInfoRy(int channel, int camera) {
        return requestInt(RpImageTransformer.GetDewarpInfoRyMessage.
                newBuilder()
                .setChannel(channel)
                .setCamera(camera)
                .build());
    }

    public void clearPrevMotion(int channel, int camera) {
        requestVoid(RpImageTransformer.ClearPrevMotionMessage.
                newBuilder()
                .setChannel(channel)
                .setCamera(camera)
                .build());
    }

    public void reset(boolean isReset) {
        // The isReset argument is sent in the message's isActive field.
        requestVoid(RpImageTransformer.ResetMessage.
                newBuilder()
                .setIsActive(isReset)
                .build()
        );
    }

    public void setMotionCommand(int channel, int camera, RpStruct.MotionCommand command) {
        // The command structure is embedded as a nested message alongside the channel and camera.
        requestVoid(RpImageTransformer.SetMotionCommandMessage.
                newBuilder()
                .setChannel(channel)
                .setCamera(camera)
                .setMotionCommand(command)
                .build());
    }

    @JNIimplement
    public native long create();

    /**
     * Synchronized, and zeroing _peer makes repeat calls do nothing, so a peer is never released
     * twice.
     */
    public final synchronized void destroy() {
        if (this._peer != 0) {
            this.destroy(this._peer);
            this._peer = 0;
        }
    }

    @Override
    public final void finalize() throws Throwable {
        // Releases the native peer on collection if destroy() was not called; errors are printed
        // and super.finalize() still runs.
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
        // The "Rp" prefix yields type URLs such as
        // "Rp/RpImageTransformer.OnRenderDataLoadedMessage", which are exactly the case labels in
        // onReceive.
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
            String msgType = msg.getTypeUrl();

            // Matching is on the whole type URL string, so a message with any other URL goes to
            // default and is ignored.
            switch (msgType) {
                case "Rp/RpImageTransformer.OnRenderDataLoadedMessage":
                    // unpack throws InvalidProtocolBufferException if the payload does not parse
                    // as this class; the catch below prints it.
                    RpImageTransformer.OnRenderDataLoadedMessage onRenderDataLoadedMessage = msg.unpack(RpImageTransformer.OnRenderDataLoadedMessage.class);
                    break;
                case "Rp/RpImageTransformer.OnRenderStatusLoadedMessage":
                    RpImageTransformer.OnRenderStatusLoadedMessage onRenderStatusLoadedMessage = msg.unpack(RpImageTransformer.OnRenderStatusLoadedMessage.class);
                    break;
                case "Rp/RpImageTransformer.OnVideoDewarpInfoLoadedMessage":
                    RpImageTransformer.OnVideoDewarpInfoLoadedMessage onVideoDewarpInfoLoadedMessage = msg.unpack(RpImageTransformer.OnVideoDewarpInfoLoadedMessage.class);
                    break;
                default:
                    break;
            }
        } catch (InvalidProtocolBufferException e) {
            // A bad buffer is printed only and never rethrown to the native caller.
            e.printStackTrace();
        }
    }
}
