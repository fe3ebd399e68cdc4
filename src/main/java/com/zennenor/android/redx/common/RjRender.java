/*
 * Bridges Java callers and a native renderer through protobuf messages. Outgoing calls build a
 * message, wrap it in Any with the "Rp" type-URL prefix and serialize it. The bytes go to one of
 * three native request methods, chosen by the result the caller needs: none, boolean or int.
 * Drawing skips this path and calls a native method directly. Native callbacks arrive as a pointer
 * and length, are copied into a byte array, dispatched by type URL and forwarded to one optional
 * listener.
 */
package com.zennenor.android.redx.common;

import com.google.protobuf.Message;
import com.google.protobuf.Any;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.ByteString;

import com.zennenor.android.redx.REDFramework;
import com.zennenor.android.redx.annotation.JNIimplement;
import com.zennenor.android.redx.rp.RpRender;
import com.zennenor.android.redx.rp.RpStruct;
import com.zennenor.android.redx.rp.RpType;
import com.zennenor.android.redx.util.PeerMemory;

import java.util.ArrayList;

@JNIimplement
public class RjRender implements RjListener {

	static {
		// Runs once, when the class is initialized, so the framework is loaded before create or
		// any other native method can run.
		REDFramework.load();
	}

	public interface RjRenderListener {
		void onRenderDataUpdated(int channel, int camera);
		void onRenderStatusLoaded(int channel, int camera, int status);
		void onRawFrameLoaded(int channel, int camera, ByteString frame,int width, int height);
	}

	/**
	 * Handle returned by create in the constructor; zero means there is no native peer or it has
	 * already been released.
	 */
	@JNIimplement
	public long _peer = 0;

	/**
	 * Defaults to this object, so callbacks delivered through the listener end up in
	 * onReceiveProtoBuffer and then onReceive.
	 */
	@JNIimplement
	public RjListener _listener = this;

	public RjRenderListener _decodedListener;

	public static RjRender __instance__;

	/**
	 * Created on the first call and reused after that. The constructor is public, so other
	 * instances, each with its own native peer, can still exist.
	 */
	public static RjRender getInstance() {
		if (__instance__ == null)
			__instance__ = new RjRender();
		return __instance__;
	}

	@Override
	@JNIimplement
	public void onReceiveProtoBuffer(long ptr, int length) {
		// Copies length bytes from native memory at ptr into a Java array before parsing.
		onReceive(PeerMemory.allocateByteArray(ptr, length));
	}

	@JNIimplement
	public native long create();

	@JNIimplement
	public native void destroy(long peer);

	@JNIimplement
	private native void nativeRequestVoid(byte[] req, int length);

	@JNIimplement
	private native boolean nativeRequestBool(byte[] req, int length);

	@JNIimplement
	private native int nativeRequestInt(byte[] req, int length);

	@JNIimplement
	private native void nativeDraw(int channel, int camera, boolean is_use_nativerect);

	public void onReceive(byte[] pb) {
		try {
			// Case labels must match the full type URL exactly, including the "Rp/" prefix.
			// Unknown types are ignored, and parse failures are only printed, so a bad buffer
			// never reaches the listener.
			Any msg = Any.parseFrom(pb);
			String msgType = msg.getTypeUrl();
			switch (msgType) {
				case "Rp/RpRender.OnRenderDataUpdatedMessage": {
					RpRender.OnRenderDataUpdatedMessage m = msg.unpack(RpRender.OnRenderDataUpdatedMessage.class);
					onRenderDataUpdated(m.getChannel(), m.getCamera());
					break;
				}
				case "Rp/RpRender.OnRenderStatusLoadedMessage": {
					RpRender.OnRenderStatusLoadedMessage m = msg.unpack(RpRender.OnRenderStatusLoadedMessage.class);
					onRenderStatusLoaded(m.getChannel(), m.getCamera(), m.getStatus());
					break;
				}
				case "Rp/RpRender.OnRawFrameLoadedMessage": {
					RpRender.OnRawFrameLoadedMessage m = msg.unpack(RpRender.OnRawFrameLoadedMessage.class);
					onRawFrameLoaded(m.getChannel(), m.getCamera(), m.getBuffer(), m.getWidth(), m.getHeight());
					break;
				}
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	public void setListener(RjRenderListener listener) {
		_decodedListener = listener;
	}

	/**
	 * When no listener is set, each callback is dropped without effect.
	 */
	public void onRenderDataUpdated(int channel, int camera) {
		if(_decodedListener != null)	_decodedListener.onRenderDataUpdated(channel, camera);
	}

	public void onRenderStatusLoaded(int channel, int camera, int status) {
		if(_decodedListener != null)	_decodedListener.onRenderStatusLoaded(channel,camera,status);
	}

	public void onRawFrameLoaded(int channel, int camera,ByteString frame,int width, int height) {
		if(_decodedListener != null)	_decodedListener.onRawFrameLoaded(channel, camera, frame,width, height);
	}

	public void requestVoid(Message msg) {
		// Packing with prefix "Rp" gives a type URL of "Rp/" followed by the message's full name,
		// the same form onReceive switches on.
		byte[] b = Any.pack(msg, "Rp").toByteArray();
		nativeRequestVoid(b, b.length);
	}

	public boolean requestBoolean(Message msg) {
		byte[] b = Any.pack(msg, "Rp").toByteArray();
		return nativeRequestBool(b, b.length);
	}

	public int requestInt(Message msg) {
		byte[] b =  Any.pack(msg, "Rp").toByteArray();
		return nativeRequestInt(b, b.length);
	}

	public void setPiPEnable(boolean enable) {
		requestVoid(RpRender.SetPiPEnableMessage.newBuilder().setEnable(enable).build());
	}

	public void requestImmediateDefogInfoUpdate() {
		requestVoid(RpRender.RequestImmediateDefogInfoUpdateMessage.newBuilder().build());
	}

	public RjRender() {
		_peer = create();
	}

	public void setBackgroundColor(float red, float green, float blue) {
		requestVoid(RpRender.SetBackgroundColorMessage.newBuilder()
				.setBgRed(red)
				.setBgGreen(green)
				.setBgBlue(blue)
				.build());
	}

	/**
	 * Channel sets are added in list order, so the native side receives them in the caller's
	 * order.
	 */
	public void setCameraList(ArrayList<RpStruct.ChannelSet> channelSets) {
		RpRender.SetCameraListMessage.Builder msg = RpRender.SetCameraListMessage.newBuilder();

		for(RpStruct.ChannelSet cs : channelSets) {
			msg.addChannelSets(cs);
		}

		requestVoid(msg.build());
	}

	public void setCameraRect(int index, RpStruct.Rect baseRect,RpStruct.Rect rect) {
		// The layout transform is always sent with all four edges set to zero; only the base and
		// frame rects come from the caller.
		RpStruct.Rect layoutTransform = RpStruct.Rect.newBuilder()
				.setTop(0)
				.setLeft(0)
				.setBottom(0)
				.setRight(0)
				.build();

		requestVoid(RpRender.SetCameraRectMessage.newBuilder()
				.setIndex(index)
				.setBaseRect(baseRect)
				.setFrameRect(rect)
				.setLayoutTransformRect(layoutTransform)
				.build());
	}

	public void setLineColor(float r,float g,float b,float a) {
		requestVoid(RpRender.SetLineColorMessage.newBuilder()
				.setR(r)
				.setG(g)
				.setB(b)
				.setA(a)
				.build());
	}

	public void setScreenRect(RpStruct.Rect rect) {
		requestVoid(RpRender.SetScreenRectMessage.newBuilder()
				.setRect(rect)
				.build());
	}

	public void setDisplayHeatMap(int channel,int camera,boolean isDisplay) {
		requestVoid(RpRender.SetDisplayHeatMapMessage.newBuilder()
				.setChannel(channel)
				.setCamera(camera)
				.setIsDisplay(isDisplay)
				.build());
	}

	public void setHeatMapAlpha(float a) {

		// Clamps alpha into 0..1 before sending. For example, -0.2 becomes 0, 1.5 becomes 1 and
		// 0.4 is unchanged.
		if(a < 0) {
			a = 0;
		}

		if(a > 1) {
			a = 1;
		}

		requestVoid(RpRender.SetHeatMapAlphaMessage.newBuilder()
				.setAlpha(a)
				.build());
	}

	public void skipTextureUpdate(boolean is_on) {
		requestVoid(RpRender.SkipTextureUpdateMessage.newBuilder()
				.setIsOn(is_on)
				.build());
	}

	public void reset() {
		requestVoid(RpRender.ResetMessage.newBuilder().build());
	}

	public void setDefogMode(RpType.DefogMode mode) {
		requestVoid(RpRender.SetDefogModeMessage.newBuilder()
				.setMode(mode)
				.build()
		);
	}

	public void setDefogStrength(int v) {
		// Clamps strength into 0..255. For example, 300 is sent as 255 and -5 as 0.
		if (v < 0) {
			v = 0;
		}

		if (v > 255) {
			v = 255;
		}

		requestVoid(RpRender.SetDefogStrengthMessage.newBuilder()
				.setStrength(v)
				.build()
		);
	}

	public void setDefogROI(RpStruct.Rect rect) {
		requestVoid(RpRender.SetDefogRectMessage.newBuilder()
				.setRect(rect)
				.build()
		);
	}

	public boolean requestRawFrame(int channel, int camera) {
		// Returns the native boolean result directly; the only frame bytes this class passes on
		// arrive through onRawFrameLoaded.
		return requestBoolean(RpRender.RequestRawFrameMessage.newBuilder()
				.setChannel(channel)
				.setCamera(camera)
				.build()
		);
	}

	public void requestReExtractDefogInfo(int channelIdx, int cameraIdx) {
		requestVoid(RpRender.RequestReExtractDefogInfoMessage.newBuilder()
				.setChannel(channelIdx)
				.setCamera(cameraIdx)
				.build()
		);
	}

	public void draw(int channel, int camera, boolean is_use_nativerect) {
		// Calls the native method directly, with no protobuf wrapping.
		nativeDraw(channel, camera, is_use_nativerect);
	}

	public void clearImage(int channel, int camera) {
		requestVoid(RpRender.ClearImageMessage.newBuilder()
				.setChannel(channel)
				.setCamera(camera)
				.build());
	}

	public void clearScreen() {
		requestVoid(RpRender.ClearScreenMessage.newBuilder().build());
	}

	public void drawScreen() {
		requestVoid(RpRender.DrawScreenMessage.newBuilder().build());
	}

	/**
	 * Synchronized, and resets _peer to 0, so repeated or concurrent calls release the native peer
	 * only once.
	 */
	public final synchronized void destroy() {
		if (_peer != 0) {
			destroy(_peer);
			_peer = 0;
		}
	}

	@Override
	public final void finalize() throws Throwable {
		try {
			// Releases the peer at collection if destroy was not called earlier. Exceptions are
			// only printed, and super.finalize still runs in the finally block.
			destroy();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.finalize();
		}
	}
}
