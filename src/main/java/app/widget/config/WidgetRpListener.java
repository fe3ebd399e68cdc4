/*
 * Handles the camera-list results for the widget configuration activity held by
 * ConnectDeviceBlock. Both callbacks switch to the UI thread and hide the progress display. A
 * disconnect closes the activity, while a loaded list fills the recycler view with a
 * ChannelAdapter. Picking a channel saves it to preferences named after the widget id, returns OK
 * with owner.widgetId and finishes.
 */
package app.widget.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resource.ids.ViewIds;

import com.zennenor.android.rasmobile.widget.ConnectDeviceBlock;
import com.zennenor.android.redx.rp.RpType;

import java.util.TreeMap;

public final class WidgetRpListener implements CameraListCallback {

    public final ConnectDeviceBlock owner;

    public WidgetRpListener(ConnectDeviceBlock owner) {
        this.owner = owner;
    }

    @Override
    public void onDisconnected(int deviceId, RpType.RDisconnectReason reason) {
        // View and activity calls are posted to the UI thread, since Android views must be touched
        // there.
        owner.activity.runOnUiThread(new Runnable() {

            @Override
            public final void run() {
                owner.activity.showProgress(false);

                // Finishing without setting a result leaves the activity's result at its default.
                owner.activity.finish();
            }
        });
    }

    @Override
    public void onChannelListLoaded(int deviceId, final TreeMap<Integer, String> channels) {
        owner.activity.runOnUiThread(new Runnable() {

            @Override
            public final void run() {
                // Progress is hidden before the list is shown.
                owner.activity.showProgress(false);

                ((RecyclerView)owner.activity.findCachedViewById(ViewIds.widgetConfigureRecyclerView))
                        .setAdapter(new ChannelAdapter(owner.activity, channels, new ChannelAdapter.OnChannelClickListener() {

                            @Override
                            public void onItemClick(int channelId) {
                                Bundle extras = owner.activity.getIntent().getExtras();

                                // The preferences name is the prefix followed by the appWidgetId
                                // extra, e.g. id 17 gives WIDGET_PREFS17, and with no extras the
                                // appended null gives WIDGET_PREFSnull. The saved title is the raw
                                // map value, which may be empty even where the row showed a
                                // fallback name.
                                owner.activity.getSharedPreferences(
                                        new StringBuilder().append("WIDGET_PREFS").append(extras != null ? Integer.valueOf(extras.getInt("appWidgetId")) : null).toString(),
                                        Context.MODE_PRIVATE)
                                        .edit()
                                        .putInt("WIDGET_PREFS_CAMERA_CHANNEL", channelId)
                                        .putString("WIDGET_PREFS_CAMERA_TITLE", channels.get(channelId))
                                        .apply();

                                Intent resultValue = new Intent();

                                // This uses owner.widgetId rather than the extra read above for
                                // the preferences name.
                                resultValue.putExtra("appWidgetId", owner.widgetId);
                                // The widget id is returned so the host can finish adding the
                                // widget.
                                owner.activity.setResult(Activity.RESULT_OK, resultValue);
                                // Finishing right after setResult hands the chosen widget back to
                                // the host.
                                owner.activity.finish();
                            }
                        }));

                ((RecyclerView)owner.activity.findCachedViewById(ViewIds.widgetConfigureRecyclerView))
                        .setLayoutManager(new LinearLayoutManager(owner.activity));
            }
        });
    }
}
