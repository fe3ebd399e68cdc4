package com.zennenor.android.redx.util;

import com.zennenor.android.redx.REDFramework;
import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * Native memory handed to {@link com.zennenor.android.redx.common.RjListener#onReceiveProtoBuffer}.
 */
@JNIimplement
public class PeerMemory {
	static {
		// A static initializer runs before any static method, so the native library is loaded
		// before allocateByteArray is first called.
		REDFramework.load();
	}

	/** Copies {@code size} bytes at the native {@code address} into a new byte[]. */
	@JNIimplement
	public static native byte[] allocateByteArray(long address, int size);
}
