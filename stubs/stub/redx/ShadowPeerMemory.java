package stub.redx;

import com.zennenor.android.redx.util.PeerMemory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native memory that answers are handed over in; see {@link NativeLibrary}. */
@Implements(PeerMemory.class)
public class ShadowPeerMemory {
	@Implementation
	protected static byte[] allocateByteArray(long address, int size) {
		return NativeLibrary.read(address, size);
	}
}
