/*
 * Shows the bundled EULA page from the app assets in a WebView, reusing the license layout with an
 * EULA title. Both the top back area and goBack just finish the activity without setting a result.
 * Views are fetched by id once and then kept in a lazily created map.
 */
package com.zennenor.android.rasmobile.setting.pages;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import app.resource.ids.ViewIds;
import app.ui.animation.BaseActivity;

import com.zennenor.android.inexmobileplus.R;

import java.util.HashMap;

/**
 * The type Setting eula activity.
 */
public final class SettingEULAActivity extends BaseActivity {
    /**
     * On create.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.layout_activity_setting_license, true);

        ((AppCompatTextView) findCachedView(ViewIds.commonTopTitle)).setText(getString(R.string.RS_EULA));
        ((LinearLayout) findCachedView(ViewIds.commonTopBackLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Finishes directly instead of going through goBack; both do the same thing here.
                finish();
            }
        });

        ((WebView) findCachedView(ViewIds.settingLicenseWebView)).loadUrl("file:///android_asset/eula.html");
    }

    /**
     * Cancel.
     */
    @Override
    public void cancel() {
    }

    /**
     * Go back.
     */
    @Override
    public void goBack() {
        // No result is set, so the caller gets the default RESULT_CANCELED.
        finish();
    }

    /**
     * The View cache.
     */
    public HashMap viewCache;

    /**
     * findViewById runs only for ids not yet in the map.
     */
    public View findCachedView(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        // A null lookup is stored but still reads back as null, so that id is searched again on
        // the next call.
        if(view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
