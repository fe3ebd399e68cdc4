/*
 * Runs when invoked as a zero-argument callback: it installs a watch listener built around this
 * block on the control-watch singleton, then tries to connect to the device stored under
 * primaryKey. Each failure path reports the same aborted disconnect, with id -1, to that listener.
 * These are an unknown device, a failed server setup for FEN addressing, and a refused connect. On
 * success, the listener gets later events from the control watch. The callback always returns
 * Unit.
 */
package com.zennenor.android.rasmobile.widget;

import app.ras.device.DeviceEntry;
import app.ras.device.DeviceRepository;
import app.site.ui.ConnectionInfoFactory;
import app.widget.config.CameraListCallback;
import app.widget.config.ControlWatchCallback;
import app.widget.config.WidgetRpListener;

import com.zennenor.android.redx.common.RjCore;
import com.zennenor.android.redx.control.RjControlWatch;
import com.zennenor.android.redx.rp.RpStruct;
import com.zennenor.android.redx.rp.RpType;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ConnectDeviceBlock extends Lambda implements Function0 {
    public final WidgetCameraListActivity activity;
    public final int primaryKey;
    public final Integer widgetId;

    @Override
    public Object invoke() {
        CameraListCallback rpListener = new WidgetRpListener(this);
        // The listener is installed before connectDevice so that events raised by the connection
        // attempt reach rpListener.
        RjControlWatch.getInstance().setListener(new ControlWatchCallback(rpListener));

        DeviceEntry device = DeviceRepository.INSTANCE.findByPrimaryKey(primaryKey);
        // A device the repository treats as new is not connected at all and is reported at once as
        // aborted.
        if (DeviceRepository.INSTANCE.isNewDevice(device)) {
            rpListener.onDisconnected(-1, RpType.RDisconnectReason.RDISCONNECT_REASON_CONN_ABORTED);
        } else {
            RpStruct.DeviceConnectInfo connectInfo = ConnectionInfoFactory.instance.buildConnectInfo(device, ConnectionInfoFactory.ConnectionType.CONNECTION_TYPE_WATCH);
            boolean result = true;
            // FEN addressing needs the server set on the core first; if setFenServer fails, no
            // connection is attempted and an aborted connection is reported.
            if (connectInfo.getAddressType() == RpType.AddressType.ADDRESS_TYPE_FEN) {
                result = RjCore.getInstance().setFenServer(connectInfo.getFenServerAddress(), connectInfo.getFenServerPort());
            }

            if (result) {
                int cid = RjControlWatch.getInstance().connectDevice(connectInfo);
                // A negative connection id is the only failure signal from connectDevice, and it
                // is reported immediately with id -1.
                if (cid < 0) {
                    rpListener.onDisconnected(-1, RpType.RDisconnectReason.RDISCONNECT_REASON_CONN_ABORTED);
                }
            } else {
                rpListener.onDisconnected(-1, RpType.RDisconnectReason.RDISCONNECT_REASON_CONN_ABORTED);
            }
        }

        return Unit.INSTANCE;
    }

    public ConnectDeviceBlock(WidgetCameraListActivity activity, int primaryKey, Integer widgetId) {
        // Arity 0 matches Function0, whose invoke takes no arguments.
        super(0);
        this.activity = activity;
        this.primaryKey = primaryKey;
        this.widgetId = widgetId;
    }
}
