/*
 * Packs channel and camera into one int as channel * 10000 + camera, splits it back by division
 * and remainder, and builds ChannelSet messages from either form.
 */
package com.zennenor.android.redx.util;

import com.zennenor.android.redx.rp.RpStruct;

public class CameraMapUtil {
	public static int getUniqueCameraId(int channel, int camera) {
		// Channel 3, camera 12 gives 30012; cameras of 10000 or more spill into the channel.
		return channel * 10000 + camera;
	}

	public static int getChannel(int uniqueCameraId) {
		return uniqueCameraId / 10000;
	}

	public static int getCamera(int uniqueCameraId) {
		return uniqueCameraId % 10000;
	}

	public static RpStruct.ChannelSet getChannelSet (int uniqueCameraId) {
		int channel = getChannel(uniqueCameraId);
		int camera = getCamera(uniqueCameraId);
		return getChannelSet(channel, camera);
	}

	public static RpStruct.ChannelSet getChannelSet (int channelId, int cameraId) {
		return RpStruct.ChannelSet.newBuilder()
             .setChannel(channelId)
             .setCamera(cameraId)
             .build();
	}
	
}
