/*
 * Applies a new layout page to a BaseActivity as a Runnable. It stores the snapshot as the owner's
 * layout state, updates the layout and camera buttons, and hides or disables the per-camera
 * controls. Last, it hands the page's camera indices and their channel sets to the screen view.
 * The snapshot must be stored first because every later step reads owner.layoutState.
 */
package app.screen;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.resource.ids.ViewIds;
import app.site.ui.GridLayout2;
import app.ui.animation.BaseActivity;

import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.redx.rp.RpStruct;

import java.util.ArrayList;

public final class LayoutRefreshTask implements Runnable {
    public final BaseActivity owner;
    public final GridLayout2.LayoutPage snapshot;

    @Override
    public final void run() {
        owner.layoutState = snapshot;
        int imageResource;
        // Ordinals 0 to 3 pick the 1x1 to 4x4 icon; any other grid size throws
        // NoWhenBranchMatchedException.
        switch (owner.layoutState.liveLayout.ordinal()) {
            case 0: {
                imageResource = R.drawable.ic_02_btn_layout_1x1;
                break;
            }
            case 1: {
                imageResource = R.drawable.ic_02_btn_layout_2x2;
                break;
            }
            case 2: {
                imageResource = R.drawable.ic_02_btn_layout_3x3;
                break;
            }
            case 3: {
                imageResource = R.drawable.ic_02_btn_layout_4x4;
                break;
            }
            default: {
                throw new kotlin.NoWhenBranchMatchedException();
            }
        }
        ((AppCompatImageView)owner.findCachedView(ViewIds.screenLayoutButton)).setImageResource(imageResource);
        // Hides the camera button when the grid has at least as many slots as there are cameras:
        // size 2 gives 4 slots, so 3 cameras hide it and 9 show it.
        owner.findCachedView(ViewIds.screenCameraButton).setVisibility(Math.pow(owner.layoutState.liveLayout.size, 2.0) >= owner.layoutState.totalCount ? View.GONE : View.VISIBLE);
        final int[] ids = kotlin.collections.CollectionsKt.toIntArray(snapshot.indices);
        final ArrayList<RpStruct.ChannelSet> channelSets = owner.getChannelSets(ids);
        // Controls tied to the previous page's cameras are hidden or disabled before the new
        // cameras are set.
        owner.hidePtzControls();
        owner.hideSmartFilter();
        owner.findCachedView(ViewIds.screenPTZButton).setVisibility(View.GONE);
        owner.findCachedView(ViewIds.screenFisheyeButton).setVisibility(View.GONE);
        owner.setAlarmVisible(false);
        owner.setAudioVisible(false);
        owner.setTopButtonsEnabled(false);
        // Runs last, so the screen view loads the new cameras after the controls have been reset.
        owner.screenView.setCameraIds(ids, channelSets, owner.layoutState.totalCount);
    }

    public LayoutRefreshTask(final BaseActivity owner, final GridLayout2.LayoutPage snapshot) {
        this.owner = owner;
        this.snapshot = snapshot;
    }
}
