/*
 * Wraps a native ICM peer in a Java singleton. The constructor gets a peer handle from native
 * create(). Each typed request method packs a protobuf message into an Any with the "Rp" prefix
 * and passes the serialized bytes to a matching native call. Native callbacks arrive through
 * onReceiveProtoBuffer as an address and length, which are decoded as an Any and routed by type
 * URL. The key, decryption, token and RSA helpers only build messages for requestBoolean or
 * requestString, and the handle in _peer stays live until destroy() or finalization zeroes it.
 */
package com.zennenor.android.redx.icm;

import com.google.protobuf.Any;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

import com.zennenor.android.redx.REDFramework;
import com.zennenor.android.redx.annotation.JNIimplement;
import com.zennenor.android.redx.common.RjListener;
import com.zennenor.android.redx.rp.RpICM;
import com.zennenor.android.redx.util.PeerMemory;

@SuppressWarnings("all")
@JNIimplement
public class RjICM implements RjListener {
    static {
        // Runs once at class initialization, so it always precedes the native create() call made
        // by any constructor.
        REDFramework.load();
    }

    public RjICM() {
        // Zero in _peer means no live native peer, and destroy() relies on that.
        this._peer = this.create();
    }

    static public RjICM __instance__ = null;

    /**
     * Creates the shared instance on the first call; later calls return that same object even
     * after its peer has been destroyed.
     */
    static public RjICM getInstance() {
        if(__instance__ == null) {
            __instance__ = new RjICM();
        }

        return __instance__;
    }

    /* RjListener */
    @Override
    @JNIimplement
    public void onReceiveProtoBuffer(long bytesAddress, int bytesLength) {
        // The native side supplies the address and length; the array PeerMemory builds from them
        // is what onReceive decodes.
        final byte[] buffer = PeerMemory.allocateByteArray(bytesAddress, bytesLength);
        this.onReceive(buffer);
    }

    public void onReceive(byte[] bytesBuffer) {
        try {
            // Malformed bytes make Any.parseFrom throw InvalidProtocolBufferException, which the
            // catch below only prints.
            final Any raw = Any.parseFrom(bytesBuffer);
            final String messageType = raw.getTypeUrl();
            // Type URLs have the form "Rp/" plus a full message name, the same form Any.pack with
            // the "Rp" prefix produces; a type URL not listed here leaves the switch with no
            // effect.
            switch(messageType) {
                case "Rp/RjICM.OnConnectedMessage":
                {
                    // no action for this message
                }
                break;
            }
        }
        catch(InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * Native peer handle, nonzero only between create() and destroy().
     */
    @JNIimplement
    public long _peer = 0L;
    @JNIimplement
    public RjListener _listener = this;

    @JNIimplement
    native public long create();

    @JNIimplement
    native public void destroy(long peer);

    /**
     * Because the method is synchronized and zeroes _peer after the native release, a second call,
     * such as the one from finalize, does nothing instead of releasing the same handle twice.
     */
    public final synchronized void destroy() {
        if(this._peer != 0L) {
            this.destroy(this._peer);
            this._peer = 0L;
        }
    }

    @Override
    public final void finalize() throws Throwable {
        // Releases the peer if no one called destroy(); the catch prints errors so that
        // super.finalize() still runs in the finally block.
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

    //! RjICM - base
    public boolean requestBoolean(Message rpMessage) {
        // Any.pack with prefix "Rp" yields a type URL of "Rp/" plus the message's full name; the
        // whole Any is serialized and sent with its byte count.
        final Any encodedMessage = Any.pack(rpMessage,
                "Rp");
        final byte[] buffer = encodedMessage.toByteArray();
        return this.nativeRequestBool(buffer, buffer.length);
    }

    @JNIimplement
    private native boolean nativeRequestBool(byte[] buffer, final int length);

    /**
     * Same encoding as requestBoolean; only the native entry point and its int result differ.
     */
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

    //!@md:[en]
    //!@md:- Purpose : AES Key
    //!@md:[ko]
    //!@md:- 용도 : AES Key
    public boolean setServerAESPublicKey(String encryptAESKey) {
        // Sends the string in the encryptAESKey field and returns the native side's boolean reply.
        return this.requestBoolean(RpICM.SetAESSecretKeyInfoMessage.newBuilder()
                .setEncryptAESKey(encryptAESKey)
                .build());
    }

    //!@md:[en]
    //!@md:- Purpose : Decryption
    //!@md:[ko]
    //!@md:- 용도 : 복호화
    public String decryptData(String source) {
         return this.requestString(RpICM.DecryptICMDataMessage.newBuilder()
                 .setSource(source)
                 .build());
    }

    public String getJWTTokenWithLogin(String accessKey, String sessionToken) {
        // accessKey goes into field ak and sessionToken into field xt; the native reply string is
        // returned as is.
        return this.requestString(RpICM.GetJwtTokenWithLoginInfoMessage.newBuilder()
                .setAk(accessKey)
                .setXt(sessionToken)
                .build());
    }

    //!@md:[en]
    //!@md:- Purpose : Generate RSA public key
    //!@md:[ko]
    //!@md:- 용도 : RSA 공개키 생성
    public String generatePublicKey() {
        // Sends an empty GeneratePublicRSAKeyMessage; the returned string is the only output.
        return this.requestString(RpICM.GeneratePublicRSAKeyMessage.newBuilder()
                .build());
    }

    //! Interfaces
    //!@md:[en]
    //! Interfaces - RjICMListener
    //!@md:[ko]
    //! Interfaces - RjICMListener
    public interface RjICMListener {

    }

    public RjICMListener
            _decodedListener = null;

    public void setListener(RjICMListener l) {
        this._decodedListener = l;
    }
}
