/*
 * Loads the REDX_jni native library at most once per process.
 */
package com.zennenor.android.redx;

public class REDFramework {
	public static boolean s_loaded = false;

	public static synchronized void load() {
		if (!s_loaded) {
			System.loadLibrary("REDX_jni");
			s_loaded = true;
		}
	}
}
