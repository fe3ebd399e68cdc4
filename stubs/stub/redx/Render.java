package stub.redx;

import com.google.protobuf.Any;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.zennenor.android.redx.rp.RpImageTransformer;
import com.zennenor.android.redx.rp.RpRender;
import com.zennenor.android.redx.rp.RpStruct.ChannelSet;
import com.zennenor.android.redx.rp.RpStruct.Frame;
import com.zennenor.android.redx.rp.RpStruct.MotionCommand;
import com.zennenor.android.redx.rp.RpType.ImageType;
import com.zennenor.android.redx.util.CameraMapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stub.redx.NativeLibrary.Peer;
import stub.redx.Recorders.Cam;

/**
 * Stand-in for the recorder SDK's native library REDX_jni, which can't be had here: RjRender and
 * RjImageTransformer. No GL is drawn; each camera's last frame is a small solid image in the
 * camera's colour, and the render and transform settings are kept and answered.
 */
final class Render {
	/** The last frame of each camera (by CameraMapUtil's unique id) and its colour, from live or playback. */
	private static final Map<Integer, Shown> shown = new ConcurrentHashMap<>();

	private static final class Shown {
		final Frame frame;
		final int color;

		Shown(Frame frame, int color) {
			this.frame = frame;
			this.color = color;
		}
	}

	/** Per peer: the last request of each kind (and per camera where it names one), cameras and draws. */
	private static final class State {
		final Map<String, Any> settings = new HashMap<>();
		List<ChannelSet> cameras = new ArrayList<>();
		final Set<Integer> drawn = new HashSet<>();
		final Map<Integer, MotionCommand> motions = new HashMap<>();
		boolean active;
	}

	private Render() {
	}

	/** A frame of {@code cam} at {@code at}, kept as the camera's last one. */
	static Frame show(int channel, int camera, Cam cam, java.time.LocalDateTime at) {
		Frame frame = cam.frame(camera, at);
		shown.put(CameraMapUtil.getUniqueCameraId(channel, camera), new Shown(frame, cam.color()));
		return frame;
	}

	static Object render(Peer peer, Any request) throws InvalidProtocolBufferException {
		State state = peer.state(State::new);
		String type = NativeLibrary.type(request);
		switch (type) {
			case "SetCameraListMessage":
				state.cameras = request.unpack(RpRender.SetCameraListMessage.class).getChannelSetsList();
				for (ChannelSet set : state.cameras) {
					status(peer, set.getChannel(), set.getCamera());
				}
				return null;
			case "RequestImmediateDefogInfoUpdateMessage":
				for (ChannelSet set : state.cameras) {
					status(peer, set.getChannel(), set.getCamera());
				}
				return null;
			case "RequestReExtractDefogInfoMessage": {
				RpRender.RequestReExtractDefogInfoMessage m = request.unpack(RpRender.RequestReExtractDefogInfoMessage.class);
				status(peer, m.getChannel(), m.getCamera());
				return null;
			}
			case "RequestRawFrameMessage": {
				RpRender.RequestRawFrameMessage m = request.unpack(RpRender.RequestRawFrameMessage.class);
				Shown last = shown.get(CameraMapUtil.getUniqueCameraId(m.getChannel(), m.getCamera()));
				if (last == null) {
					return false;
				}
				int width = last.frame.getImageWitdh();
				int height = last.frame.getImageHeight();
				byte[] rgba = new byte[width * height * 4];
				for (int i = 0; i < rgba.length; i += 4) {
					rgba[i] = (byte) (last.color >> 16);
					rgba[i + 1] = (byte) (last.color >> 8);
					rgba[i + 2] = (byte) last.color;
					rgba[i + 3] = (byte) 0xff;
				}
				peer.send(RpRender.OnRawFrameLoadedMessage.newBuilder().setChannel(m.getChannel()).setCamera(m.getCamera())
						.setBuffer(ByteString.copyFrom(rgba)).setWidth(width).setHeight(height).build());
				return true;
			}
			case "ClearImageMessage": {
				RpRender.ClearImageMessage m = request.unpack(RpRender.ClearImageMessage.class);
				state.drawn.remove(CameraMapUtil.getUniqueCameraId(m.getChannel(), m.getCamera()));
				return null;
			}
			case "ClearScreenMessage":
			case "ResetMessage":
				state.drawn.clear();
				if (type.equals("ResetMessage")) {
					state.settings.clear();
				}
				return null;
			case "SetCameraRectMessage":
				state.settings.put(type + request.unpack(RpRender.SetCameraRectMessage.class).getIndex(), request);
				return null;
			case "SetDisplayHeatMapMessage": {
				RpRender.SetDisplayHeatMapMessage m = request.unpack(RpRender.SetDisplayHeatMapMessage.class);
				state.settings.put(type + CameraMapUtil.getUniqueCameraId(m.getChannel(), m.getCamera()), request);
				return null;
			}
			default:
				state.settings.put(type, request);
				return null;
		}
	}

	/** nativeDraw: draws the camera's last frame unless texture updates are skipped. */
	static void draw(Peer peer, int channel, int camera) throws InvalidProtocolBufferException {
		State state = peer.state(State::new);
		Any skip = state.settings.get("SkipTextureUpdateMessage");
		int id = CameraMapUtil.getUniqueCameraId(channel, camera);
		if (shown.containsKey(id) && (skip == null || !skip.unpack(RpRender.SkipTextureUpdateMessage.class).getIsOn())) {
			state.drawn.add(id);
			peer.send(RpRender.OnRenderDataUpdatedMessage.newBuilder().setChannel(channel).setCamera(camera).build());
		}
	}

	/** Status 1: the camera has a frame to draw; 0: none yet. */
	private static void status(Peer peer, int channel, int camera) {
		int status = shown.containsKey(CameraMapUtil.getUniqueCameraId(channel, camera)) ? 1 : 0;
		peer.send(RpRender.OnRenderStatusLoadedMessage.newBuilder().setChannel(channel).setCamera(camera).setStatus(status).build());
	}

	static Object transform(Peer peer, Any request) throws InvalidProtocolBufferException {
		State state = peer.state(State::new);
		switch (NativeLibrary.type(request)) {
			case "GetDewarpInfoRxMessage":
			case "GetDewarpInfoRyMessage": {
				RpImageTransformer.GetDewarpInfoRxMessage m = RpImageTransformer.GetDewarpInfoRxMessage.parseFrom(request.getValue());
				Shown last = shown.get(CameraMapUtil.getUniqueCameraId(m.getChannel(), m.getCamera()));
				if (last == null || last.frame.getImageType() != ImageType.IMAGE_TYPE_FISHEYE) {
					return 0;
				}
				return (request.getTypeUrl().endsWith("RxMessage") ? last.frame.getImageWitdh() : last.frame.getImageHeight()) / 2;
			}
			case "ClearPrevMotionMessage": {
				RpImageTransformer.ClearPrevMotionMessage m = request.unpack(RpImageTransformer.ClearPrevMotionMessage.class);
				state.motions.remove(CameraMapUtil.getUniqueCameraId(m.getChannel(), m.getCamera()));
				return null;
			}
			case "ResetMessage":
				state.active = request.unpack(RpImageTransformer.ResetMessage.class).getIsActive();
				state.motions.clear();
				return null;
			case "SetMotionCommandMessage": {
				RpImageTransformer.SetMotionCommandMessage m = request.unpack(RpImageTransformer.SetMotionCommandMessage.class);
				state.motions.put(CameraMapUtil.getUniqueCameraId(m.getChannel(), m.getCamera()), m.getMotionCommand());
				peer.send(RpImageTransformer.OnRenderDataLoadedMessage.getDefaultInstance());
				return null;
			}
			default:
				return null;
		}
	}
}
