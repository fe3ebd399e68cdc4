package stub.redx;

import com.zennenor.android.redx.REDFramework;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for loading the native library REDX_jni: {@link NativeLibrary} is already here. */
@Implements(REDFramework.class)
public class ShadowREDFramework {
	@Implementation
	protected static synchronized void load() {
		REDFramework.s_loaded = true;
	}
}
