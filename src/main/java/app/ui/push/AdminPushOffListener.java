/*
 * Drives the admin push-off sequence through connection callbacks. onConnected stores the
 * connection id in PushState. onFullyConnected launches PushOffCoroutine on the IO dispatcher,
 * which records the admin GUID, disables push notifications and queries the setting. The query
 * response launches PushOffDisconnectCoroutine, which disconnects with the stored id.
 * onDisconnected then reports the outcome: a logout reason means success with the stored GUID, and
 * any other reason means failure.
 */
package app.ui.push;

import android.util.Log;

import com.zennenor.android.redx.rp.RpStruct;
import com.zennenor.android.redx.rp.RpType;
import com.zennenor.android.redx.service.RjServiceAdmin;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import java.util.ArrayList;

public final class AdminPushOffListener implements RjServiceAdmin.RjServiceAdminListener {
    public final PushState.PushCallback callback;

    public AdminPushOffListener(final PushState.PushCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onConnected(final int connectionId) {
        Log.d("ADMINPUSH", "onConnected " + connectionId);
        // Kept in static state because the disconnect coroutine reads it later. The push-on
        // listener writes the same field.
        PushState.connectionId = connectionId;
    }

    @Override
    public void onDisconnected(final RpType.RDisconnectReason reason) {
        Log.d("ADMINPUSH", "onDisconnected");
        if (reason == RpType.RDisconnectReason.RDISCONNECT_REASON_LOGOUT) {
            // callback is called without a null check, so it must be non-null when this listener
            // is built.
            callback.onSuccess(PushState.adminGuid);
        } else {
            callback.onFailure(reason);
        }
    }

    @Override
    public void onFullyConnected(final ArrayList<RpType.ServiceUserAuthority> serviceUserAuthorities, final ArrayList<RpStruct.RootDevice> rootDevices, 
                                 final ArrayList<RpStruct.RootLayout> rootLayouts) {
        Log.d("ADMINPUSH", "onFullyConnected " + PushState.connectionId);
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PushOffCoroutine(null));
    }

    @Override
    public void onResponseQueryPushNotification(final boolean enable) {
        // The enable value is ignored, so any answer to the query moves the sequence on to
        // disconnecting.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PushOffDisconnectCoroutine(null));
    }
}
