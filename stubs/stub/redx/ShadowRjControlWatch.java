package stub.redx;

import com.zennenor.android.redx.control.RjControlWatch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Stand-in for the native methods of {@link RjControlWatch}; see {@link NativeLibrary}. */
@Implements(RjControlWatch.class)
public class ShadowRjControlWatch {
	@RealObject
	private RjControlWatch real;

	@Implementation
	protected long create() {
		return NativeLibrary.create(real);
	}

	@Implementation
	protected void destroy(long peer) {
		NativeLibrary.destroy(peer);
	}

	@Implementation
	protected void nativeRequestVoid(byte[] buffer, int length) {
		NativeLibrary.request(real._peer, buffer, length);
	}

	@Implementation
	protected boolean nativeRequestBool(byte[] buffer, int length) {
		return NativeLibrary.requestBool(real._peer, buffer, length);
	}

	@Implementation
	protected int nativeRequestInt(byte[] buffer, int length) {
		return NativeLibrary.requestInt(real._peer, buffer, length);
	}

	@Implementation
	protected void nativeSendAudio(int channel, int camera, byte[] buffer, int length) {
		NativeLibrary.call(real._peer, peer -> Watch.audio(peer, channel, camera, buffer, length));
	}
}
