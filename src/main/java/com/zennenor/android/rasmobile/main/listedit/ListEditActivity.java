/*
 * Shows two tabs, one with the repository's non-favorite devices and one with its favorites, each
 * as a list that can be reordered by dragging. onCreate builds the ViewPager pages and the tab
 * strip first. It then polls every 50 ms until the pager has created both pages, since only then
 * can the RecyclerView inside each page be found. Each list gets its own SiteEditAdapter, stored
 * in a non-null delegate, and its own DragTouchHelper, whose move callback passes the from and to
 * positions to that adapter's moveItem. Pressing the top back area reports RESULT_OK and finishes.
 */
package com.zennenor.android.rasmobile.main.listedit;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.resource.ids.ViewIds;
import app.ui.animation.BaseActivity;
import app.site.edit.SiteEditAdapter;
import app.ras.device.DeviceEntry;
import app.ras.device.DeviceRepository;
import app.ui.drag.DragTouchHelper;
import app.site.ui.SiteIconHelper;

import com.zennenor.android.inexmobileplus.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.ViewPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.ViewPagerItems;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

/**
 * The type List edit activity.
 */
public final class ListEditActivity extends BaseActivity {

    /**
     * The Pager adapter.
     */
    public ViewPagerItemAdapter pagerAdapter;

    /**
     * Property references of the device and favorite adapters.
     */
    public static final KProperty[] adapterProperties;

    static {
        // Property references, one per adapter delegate, passed as the KProperty argument to the
        // delegates' getValue and setValue. Index 0 is the device adapter and index 1 the favorite
        // adapter, and every access below relies on that order.
        KProperty[] properties = new KProperty[2];
        PropertyReference1Impl deviceProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ListEditActivity.class), "deviceAdapter",
                "getDeviceAdapter()Lcom/zennenor/android/rasmobile/main/listedit/ListEditRecyclerAdapter;");
        Reflection.property1(deviceProperty);
        properties[0] = deviceProperty;
        PropertyReference1Impl favoriteProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ListEditActivity.class), "favoriteAdapter",
                "getFavoriteAdapter()Lcom/zennenor/android/rasmobile/main/listedit/ListEditRecyclerAdapter;");
        Reflection.property1(favoriteProperty);
        properties[1] = favoriteProperty;
        adapterProperties = properties;
    }

    /**
     * The Device adapter.
     */
    public final ReadWriteProperty<Object, SiteEditAdapter> deviceAdapter = Delegates.INSTANCE.notNull();

    /**
     * The Favorite adapter.
     */
    public final ReadWriteProperty<Object, SiteEditAdapter> favoriteAdapter = Delegates.INSTANCE.notNull();

    /**
     * On create.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.layout_activity_sitelist_edit, true);

        ((LinearLayout) findCachedView(ViewIds.commonTopBackLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Back navigation goes through goBack, so the caller receives RESULT_OK.
                goBack();
            }
        });
        ((AppCompatTextView) findCachedView(ViewIds.commonTopTitle)).setText(getString(R.string.RS_LIST_EDIT));

        // Both tabs inflate the same page layout, so each page holds a RecyclerView under the same
        // id. The pages are told apart only by index: 0 is devices and 1 is favorites.
        ViewPagerItems.Creator pageBuilder = ViewPagerItems.with(this);
        pageBuilder.add(R.string.RS_DEVICE, R.layout.layout_page_recycler_view);
        pageBuilder.add(R.string.RS_FAVORITE, R.layout.layout_page_recycler_view);
        ViewPagerItems pages = pageBuilder.create();
        // Kept in a field because the delayed runnable below reads the pages from it.
        pagerAdapter = new ViewPagerItemAdapter(pages);

        ((ViewPager) findCachedView(ViewIds.siteListEditViewPager)).setAdapter(pagerAdapter);

        // A negative attribute matches when that state is absent. ColorStateList uses the first
        // row that matches, so an unselected tab takes the first colour and a selected tab the
        // second.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_selected},  // 비활성
                new int[]{android.R.attr.state_selected}    // 활성
        };

        // Colours are theme attributes resolved at runtime, listed in the same order as the state
        // rows above.
        int[] colors = new int[]{
                SiteIconHelper.INSTANCE.resolveThemeAttr(this, R.attr.RC_label06),
                SiteIconHelper.INSTANCE.resolveThemeAttr(this, R.attr.RC_main)
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);
        ((SmartTabLayout) findCachedView(ViewIds.siteListEditTabLayout)).setDefaultTabTextColor(colorStateList);
        ((SmartTabLayout) findCachedView(ViewIds.siteListEditTabLayout)).setViewPager((ViewPager) findCachedView(ViewIds.siteListEditViewPager));
        ((SmartTabLayout) findCachedView(ViewIds.siteListEditTabLayout)).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });

        // Pages are inflated by the pager adapter, so their lists are set up after a short delay,
        // again until the pager has made both pages
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                // While either page is still null, this same runnable is posted again after
                // another 50 ms. List setup therefore runs once, on the first pass that finds both
                // pages.
                if (pagerAdapter.getPage(0) == null || pagerAdapter.getPage(1) == null) {
                    new Handler().postDelayed(this, 50);
                    return;
                }
                RecyclerView deviceListView = (RecyclerView) pagerAdapter.getPage(0).findViewById(ViewIds.pageRecyclerView);
                RecyclerView favoriteListView = (RecyclerView) pagerAdapter.getPage(1).findViewById(ViewIds.pageRecyclerView);

                // Splits the repository by the favorite flag, so each device lands in exactly one
                // of the two lists, in repository order.
                ArrayList<DeviceEntry> deviceList = new ArrayList();

                for(DeviceEntry device : DeviceRepository.devices) {
                    if(!device.favorite)
                        deviceList.add(device);
                }

                ListEditActivity activity = ListEditActivity.this;
                // false marks this as the non-favorite adapter; the favorite adapter below is
                // built with true.
                SiteEditAdapter deviceEditAdapter = new SiteEditAdapter(deviceList, false, R.layout.layout_item_site_edit);
                // The adapter is stored in the notNull delegate before anything reads it back;
                // reading the delegate before this would throw IllegalStateException.
                activity.deviceAdapter.setValue(activity, ListEditActivity.adapterProperties[0], deviceEditAdapter);

                deviceListView.setAdapter(activity.deviceAdapter.getValue(activity, ListEditActivity.adapterProperties[0]));
                deviceListView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                deviceListView.setItemAnimator(new DefaultItemAnimator());

                // The helper is registered in three roles below: item decoration, touch listener
                // and scroll listener. handleViewId gives it the id of the handle view inside each
                // item layout.
                DragTouchHelper deviceMoveHelper = new DragTouchHelper();
                deviceMoveHelper.handleViewId = R.id.siteEditItemHandle;
                deviceMoveHelper.moveListener = new DragTouchHelper.OnItemMoveListener() {
                    @Override
                    public final void onItemMove(int from, int to) {
                        ListEditActivity activity = ListEditActivity.this;
                        // Reads the adapter through the delegate when the move happens, so the
                        // adapter stored above receives the positions.
                        activity.deviceAdapter.getValue(activity, ListEditActivity.adapterProperties[0]).moveItem(from, to);
                    }
                };
                deviceListView.addItemDecoration(deviceMoveHelper);
                deviceListView.addOnItemTouchListener(deviceMoveHelper);
                // Removes any scroll listeners already on this RecyclerView, so the helper's
                // listener is the only one attached.
                deviceListView.clearOnScrollListeners();
                deviceListView.addOnScrollListener(deviceMoveHelper.scrollListener);

                // Same setup as the device list, but with favorites only and property index 1.
                ArrayList<DeviceEntry> favoriteList = new ArrayList();
                for(DeviceEntry device : DeviceRepository.devices) {
                    if(device.favorite)
                        favoriteList.add(device);
                }

                SiteEditAdapter favoriteEditAdapter = new SiteEditAdapter(favoriteList, true, R.layout.layout_item_site_edit);
                activity.favoriteAdapter.setValue(activity, ListEditActivity.adapterProperties[1], favoriteEditAdapter);

                favoriteListView.setAdapter(activity.favoriteAdapter.getValue(activity, ListEditActivity.adapterProperties[1]));
                favoriteListView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                favoriteListView.setItemAnimator(new DefaultItemAnimator());

                DragTouchHelper favoriteMoveHelper = new DragTouchHelper();
                favoriteMoveHelper.handleViewId = R.id.siteEditItemHandle;
                favoriteMoveHelper.moveListener = new DragTouchHelper.OnItemMoveListener() {
                    @Override
                    public final void onItemMove(int from, int to) {
                        ListEditActivity activity = ListEditActivity.this;
                        activity.favoriteAdapter.getValue(activity, ListEditActivity.adapterProperties[1]).moveItem(from, to);
                    }
                };
                favoriteListView.addItemDecoration(favoriteMoveHelper);
                favoriteListView.addOnItemTouchListener(favoriteMoveHelper);
                favoriteListView.clearOnScrollListeners();
                favoriteListView.addOnScrollListener(favoriteMoveHelper.scrollListener);
            }
        }, 50);
    }

    /**
     * Cancel.
     */
    @Override
    public void cancel() {
    }

    /**
     * Go back, reporting a successful result.
     */
    @Override
    public void goBack() {
        // setResult must come before finish for RESULT_OK to reach the caller.
        this.setResult(RESULT_OK);
        this.finish();
    }

    /**
     * The View cache.
     */
    public HashMap viewCache;

    /**
     * Calls findViewById only on the first request for an id and keeps the view in a lazily
     * created map keyed by the boxed id.
     */
    public View findCachedView(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        // A null result is also stored, but get still returns null for it, so a missing view is
        // looked up again on every call.
        if(view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }
}
