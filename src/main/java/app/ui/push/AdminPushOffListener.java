package app.ui.push;

import android.util.Log;

import com.zennenor.android.redx.rp.RpStruct;
import com.zennenor.android.redx.rp.RpType;
import com.zennenor.android.redx.service.RjServiceAdmin;

import i.a.k0;

import java.util.ArrayList;

/**
 * Drives push-off: connect, send disable, query, then disconnect; the outcome is reported through
 * the disconnect reason.
 */
public final class AdminPushOffListener implements RjServiceAdmin.RjServiceAdminListener {
    public final PushState.PushCallback callback;

    public AdminPushOffListener(final PushState.PushCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onConnected(final int connectionId) {
        Log.d("ADMINPUSH", "onConnected " + connectionId);
        PushState.connectionId = connectionId;
    }

    @Override
    public void onDisconnected(final RpType.RDisconnectReason reason) {
        Log.d("ADMINPUSH", "onDisconnected");
        // Only a logout disconnect counts as success, because the flow ends with our own
        // disconnect after the query reply.
        if (reason == RpType.RDisconnectReason.RDISCONNECT_REASON_LOGOUT) {
            callback.onSuccess(PushState.adminGuid);
        } else {
            callback.onFailure(reason);
        }
    }

    @Override
    public void onFullyConnected(final ArrayList<RpType.ServiceUserAuthority> serviceUserAuthorities, final ArrayList<RpStruct.RootDevice> rootDevices, 
                                 final ArrayList<RpStruct.RootLayout> rootLayouts) {
        Log.d("ADMINPUSH", "onFullyConnected " + PushState.connectionId);
        // Runs the disable request off the callback thread.
        o.o.i.d.a(o.o.i.d.a(k0.b), null, null, new PushOffCoroutine(null), 3, null);
    }

    @Override
    public void onResponseQueryPushNotification(final boolean enable) {
        // The query reply means the disable was handled, so the session is closed next.
        o.o.i.d.a(o.o.i.d.a(k0.b), null, null, new PushOffDisconnectCoroutine(null), 3, null);
    }
}
