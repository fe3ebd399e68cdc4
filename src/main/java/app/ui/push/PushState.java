/*
 * Static state shared by the admin push-on and push-off flows, holding the last admin GUID and
 * connection id, plus the callback type both flows report to.
 */
package app.ui.push;

import com.zennenor.android.redx.rp.RpType;

public final class PushState {
    public static String adminGuid = "";
    public static int connectionId = -1;

    public interface PushCallback {
        void onSuccess(String guid);

        void onFailure(RpType.RDisconnectReason reason);
    }
}
