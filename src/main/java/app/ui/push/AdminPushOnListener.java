/*
 * Drives the admin push-on sequence through connection callbacks for the site whose primary key is
 * siteId. onConnected stores the connection id in PushState and copies the admin service GUID into
 * the site's serialNumber. onFullyConnected launches PushOnCoroutine on the IO dispatcher, which
 * enables push notifications and queries the setting. The query response launches
 * PushOnDisconnectCoroutine to disconnect with the stored id. onDisconnected then reports success
 * with PushState.adminGuid for a logout reason, and failure for any other reason.
 */
package app.ui.push;

import android.util.Log;

import com.zennenor.android.redx.rp.RpStruct;
import com.zennenor.android.redx.rp.RpType;
import com.zennenor.android.redx.service.RjServiceAdmin;

import app.ras.device.DeviceEntry;
import app.ras.device.DeviceRepository;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import java.util.ArrayList;

public final class AdminPushOnListener implements RjServiceAdmin.RjServiceAdminListener {
    public final int siteId;
    public final PushState.PushCallback callback;

    public AdminPushOnListener(final int siteId, final PushState.PushCallback callback) {
        this.siteId = siteId;
        this.callback = callback;
    }

    @Override
    public void onConnected(final int connectionId) {
        Log.d("ADMINPUSH", "onConnected " + connectionId);
        // Kept in static state because the disconnect coroutine reads it later. The push-off
        // listener writes the same field.
        PushState.connectionId = connectionId;

        // The site is looked up by siteId. Unless the repository reports it as new, its
        // serialNumber is overwritten with the current admin service GUID and the device list is
        // saved.
        DeviceEntry device = DeviceRepository.INSTANCE.findByPrimaryKey(this.siteId);
        if (!DeviceRepository.INSTANCE.isNewDevice(device)) {
            device.serialNumber = RjServiceAdmin.getInstance().getAdminServiceGuid();
            DeviceRepository.INSTANCE.updateDevice(device);
            // saveDevices follows updateDevice, the same order the push callbacks use when they
            // persist a change.
            DeviceRepository.INSTANCE.saveDevices();
        }
    }

    @Override
    public void onDisconnected(final RpType.RDisconnectReason reason) {
        Log.d("ADMINPUSH", "onDisconnected");
        if (reason == RpType.RDisconnectReason.RDISCONNECT_REASON_LOGOUT) {
            // Unlike the push-off listener, this one accepts a null callback; the outcome is then
            // only logged.
            if (callback != null) {
                callback.onSuccess(PushState.adminGuid);
            }
        } else if (callback != null) {
            callback.onFailure(reason);
        }
    }

    @Override
    public void onFullyConnected(final ArrayList<RpType.ServiceUserAuthority> serviceUserAuthorities, final ArrayList<RpStruct.RootDevice> rootDevices,
                                 final ArrayList<RpStruct.RootLayout> rootLayouts) {
        Log.d("ADMINPUSH", "onFullyConnected " + PushState.connectionId);
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PushOnCoroutine(null));
    }

    @Override
    public void onResponseQueryPushNotification(final boolean enable) {
        // The enable value is ignored, so any answer to the query moves the sequence on to
        // disconnecting.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PushOnDisconnectCoroutine(null));
    }
}
