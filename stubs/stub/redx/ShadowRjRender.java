package stub.redx;

import com.zennenor.android.redx.common.RjRender;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Stand-in for the native methods of {@link RjRender}; see {@link NativeLibrary}. */
@Implements(RjRender.class)
public class ShadowRjRender {
	@RealObject
	private RjRender real;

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
	protected void nativeDraw(int channel, int camera, boolean refresh) {
		NativeLibrary.call(real._peer, peer -> Render.draw(peer, channel, camera));
	}
}
