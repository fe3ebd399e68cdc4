/*
 * Reports either a device's camera channels as titles keyed by id, or why its connection dropped.
 */
package app.widget.config;

import com.zennenor.android.redx.rp.RpType;

import java.util.TreeMap;

public interface CameraListCallback {

    void onDisconnected(int deviceId, RpType.RDisconnectReason reason);

    void onChannelListLoaded(int deviceId, TreeMap<Integer, String> channels);
}
