/*
 * Shows the bundled open-source licenses page from the app assets in a WebView under a common top
 * bar with its own title. The back area and goBack both finish the activity without setting a
 * result, so the caller gets RESULT_CANCELED. Views are fetched by id once and cached in a map
 * that is created on first use.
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
 * The type Setting license activity.
 */
public final class SettingLicenseActivity extends BaseActivity {
    /**
     * On create.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.layout_activity_setting_license, true);

        ((AppCompatTextView) findCachedView(ViewIds.commonTopTitle)).setText(getString(R.string.RS_OPENSOURCE_LICENSE));
        ((LinearLayout) findCachedView(ViewIds.commonTopBackLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Finishes directly; goBack does the same thing.
                finish();
            }
        });

        ((WebView) findCachedView(ViewIds.settingLicenseWebView)).loadUrl("file:///android_asset/open_source_licenses.html");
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
        finish();
    }

    /**
     * The View cache.
     */
    public HashMap viewCache;

    /**
     * View for given id
     *
     * @param id the id
     * @return the view
     */
    public View findCachedView(int id) {
        // The map is created on the first lookup, so it stays null until a view is requested.
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        // Only ids missing from the map reach findViewById. A null result is stored but still
        // reads back as null, so that id is looked up again next time.
        if(view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
