package com.zennenor.android.redx.common;

import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * What the native side calls back: a packed Rp message of {@code size} bytes at the native address
 * {@code peer}, to be copied out with {@link com.zennenor.android.redx.util.PeerMemory}.
 */
@JNIimplement
public interface RjListener {
	/**
	 * Called from the native side; copy the bytes out with PeerMemory.allocateByteArray(peer,
	 * size).
	 */
	void onReceiveProtoBuffer(long peer, int size);
}
