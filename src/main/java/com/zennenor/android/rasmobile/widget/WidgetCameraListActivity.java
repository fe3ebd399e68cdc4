/*
 * Camera-selection screen opened for a home-screen widget. It reads the site primary key that the
 * site list saved in preferences named after the widget id, and looks the device up. It then
 * starts a network check that runs ConnectDeviceBlock to connect. A cancellable progress dialog
 * stays up meanwhile. Back, cancel and close all just finish the screen.
 */
package com.zennenor.android.rasmobile.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import app.resource.ids.ViewIds;
import app.site.ui.NetworkUtils;
import app.ras.device.DeviceEntry;
import app.ras.device.DeviceRepository;
import app.ui.animation.BaseActivity;

import com.zennenor.android.inexmobileplus.R;

import java.util.HashMap;

public final class WidgetCameraListActivity extends BaseActivity {

    public HashMap viewCache;

    /**
     * Lazily creates the map, then returns the cached view for the id or looks it up once with
     * findViewById and stores it.
     */
    public View getCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentLayout(R.layout.layout_widget_list, true);
        AppCompatTextView titleView = (AppCompatTextView) this.getCachedView(ViewIds.commonTopTitle);
        titleView.setText(this.getString(R.string.RS_SELECT_A_CAMERA));
        ((LinearLayout) this.getCachedView(ViewIds.commonTopBackLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                WidgetCameraListActivity.this.finish();
            }
        });
        Integer widgetId = null;
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 when the key is absent, so widgetId stays null only when the
            // intent has no extras at all.
            widgetId = extras.getInt("appWidgetId");
        }

        // The preference file name is "WIDGET_PREFS" plus the id, matching what
        // WidgetSiteListActivity writes. -1 is returned when no site was saved.
        int primaryKey = this.getSharedPreferences("WIDGET_PREFS" + widgetId, MODE_PRIVATE).getInt("WIDGET_PREFS_SITE_PRIMARY_KEY", -1);
        DeviceEntry device = DeviceRepository.INSTANCE.findByPrimaryKey(primaryKey);
        if (DeviceRepository.INSTANCE.isNewDevice(device)) {
            this.finish();
        }
        // The device's FEN flag goes to the network check, and the connect block carries this
        // activity so its listener can report back here.
        NetworkUtils.INSTANCE.checkNetwork(this, device.isFenAddressType, new ConnectDeviceBlock(this, primaryKey, widgetId));

        this.showProgressDialog("", true, this.getString(R.string.RS_CANCEL), false);
    }

    @Override
    public void onCancelRequested() {
        this.finish();
    }

    @Override
    public void onCloseRequested() {
        this.finish();
    }
}
