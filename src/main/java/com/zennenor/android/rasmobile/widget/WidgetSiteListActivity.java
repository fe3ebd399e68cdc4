/*
 * Widget configuration screen listing the stored devices, except those of type 900, by primary
 * key. A tap saves the adapter-supplied value under the widget id's preferences and opens the
 * camera list with request code 160. When that list returns OK, this screen hands the same widget
 * id back to the host as an OK result and closes. When the app password is on, the password screen
 * is opened over the list at creation.
 */
package com.zennenor.android.rasmobile.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resource.ids.ViewIds;
import app.ras.device.DeviceEntry;
import app.ras.device.DeviceRepository;
import app.ras.settings.AppConfig;
import app.ui.animation.BaseActivity;
import app.widget.config.InfoAdapter;

import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.rasmobile.password.PasswordActivity;
import com.zennenor.android.rasmobile.util.App;

import java.util.ArrayList;
import java.util.HashMap;

public final class WidgetSiteListActivity extends BaseActivity implements InfoAdapter.OnInfoClickListener {

    /**
     * Set from the launching intent on each item click and read again in onActivityResult, so the
     * result carries the id the preferences were written under.
     */
    public int widgetId;
    public HashMap viewCache;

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
    public void onItemClick(int position) {
        // The dialog opened here is closed in onActivityResult whatever the result is.
        this.showProgressDialog("", true, this.getString(R.string.RS_CANCEL), false);

        Bundle extras = null;
        Intent intent = this.getIntent();
        if (intent != null) {
            extras = intent.getExtras();
        }

        int appWidgetId = 0;
        if (extras != null) {
            // A missing intent, missing extras or missing key all leave the id at 0.
            appWidgetId = extras.getInt("appWidgetId", 0);
        }

        this.widgetId = appWidgetId;
        // With id 0 there is no widget to configure: the screen closes without writing preferences
        // or starting the camera list.
        if (this.widgetId == 0) {
            this.finish();
            return;
        }

        SharedPreferences prefs = this.getSharedPreferences("WIDGET_PREFS" + this.widgetId, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The value is written under the same key WidgetCameraListActivity reads, in the file
        // named "WIDGET_PREFS" plus the widget id, for example "WIDGET_PREFS42". apply() writes
        // asynchronously.
        editor.putInt("WIDGET_PREFS_SITE_PRIMARY_KEY", position).apply();

        final Intent cameraListIntent = new Intent(this, WidgetCameraListActivity.class);
        cameraListIntent.putExtra("appWidgetId", this.widgetId);
        // Request code 160 is the one onActivityResult checks for.
        this.startActivityForResult(cameraListIntent, 160);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled camera list or the password screen's code 5, only
        // hides the dialog and leaves this screen open.
        this.hideProgressDialog(false);
        // The widget host expects the same appWidgetId back in the result to accept the
        // configuration.
        if (resultCode == Activity.RESULT_OK && requestCode == 160) {
            data = new Intent();
            data.putExtra("appWidgetId", this.widgetId);
            this.setResult(Activity.RESULT_OK, data);
            this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentLayout(R.layout.layout_widget_list, true);
        AppCompatTextView titleView = (AppCompatTextView) this.getCachedView(ViewIds.commonTopTitle);
        titleView.setText(this.getString(R.string.RS_DEVICE_LIST));
        ((LinearLayout) this.getCachedView(ViewIds.commonTopBackLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                WidgetSiteListActivity.this.finish();
            }
        });

        ArrayList<Integer> indices = new ArrayList<>();
        // Device order is kept; only the primary keys go to the adapter.
        for (DeviceEntry deviceEntity : DeviceRepository.devices) {
            if (deviceEntity.deviceType != 900) {
                indices.add(deviceEntity.primaryKey);
            }
        }

        ((RecyclerView) this.getCachedView(ViewIds.widgetConfigureRecyclerView)).setAdapter(new InfoAdapter(this, indices));
        ((RecyclerView) this.getCachedView(ViewIds.widgetConfigureRecyclerView)).setLayoutManager(new LinearLayoutManager(this));

        // When the app lock is on, the password screen is opened over the list.
        if (AppConfig.INSTANCE.getSettings().passwordEnabled) {
            App.backgrounded = false;
            Intent passwordIntent = new Intent(this, PasswordActivity.class);
            passwordIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The result comes back with request code 5, which onActivityResult does not match, so
            // it only hides the progress dialog.
            this.startActivityForResult(passwordIntent, 5);
        }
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
