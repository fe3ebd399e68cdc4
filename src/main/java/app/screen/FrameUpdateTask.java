/*
 * Applies one frame's metadata to the live view on the activity. It finds the screen slot that
 * shows the frame's channel and camera, records the frame time, refreshes dewarp, title, camera
 * state and OSD, toggles the fisheye button, and stores stream details in cameraSettings, which
 * InfoViewsUpdater later renders. The searching flag chooses between the search path and the
 * normal live path. A frame whose channel and camera match no slot changes nothing.
 */
package app.screen;

import android.view.View;

import app.resource.ids.ViewIds;
import app.site.ui.GridLayout2;
import app.ui.animation.BaseActivity;
import app.ui.control.screeninfo.ScreenInformationView;

import com.zennenor.android.redx.rp.RpStruct;
import com.zennenor.android.redx.rp.RpType;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class FrameUpdateTask implements Runnable {
    public final BaseActivity screen;
    public final int channel;
    public final RpStruct.Frame frame;
    public final boolean searching;

    public FrameUpdateTask(BaseActivity screen, int channel, RpStruct.Frame frame, boolean searching) {
        this.screen = screen;
        this.channel = channel;
        this.frame = frame;
        this.searching = searching;
    }

    @Override
    public final void run() {
        Map<Integer, RpStruct.ChannelSet> workers = screen.channelSets;
        int channel = this.channel;
        // Screens that show this frame's channel and camera
        Map<Integer, RpStruct.ChannelSet> filtered = new LinkedHashMap<>();
        // Keys are screen slot indices, and an entry is kept only when both its channel and its
        // camera equal this frame's.
        Iterator<Map.Entry<Integer, RpStruct.ChannelSet>> iterator = workers.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Integer, RpStruct.ChannelSet> entry = iterator.next();
            boolean isMatch = entry.getValue().getChannel() == channel && entry.getValue().getCamera() == this.frame.getCamera();
            if (isMatch) {
                filtered.put(entry.getKey(), entry.getValue());
            }
        }

        Set<Integer> keys = filtered.keySet();
        if (!keys.isEmpty()) {
            // When several slots show the same source, only the first key in channelSets'
            // iteration order is updated.
            Integer cameraIndex = kotlin.collections.CollectionsKt.first(keys);
            GridLayout2.LayoutPage layoutState = this.screen.layoutState;
            boolean fisheye;
            // In the 1x1 layout only the slot on screen is updated: if singleChannelIndex()
            // returns 2 and the match is slot 0, the frame is dropped before any state changes.
            if (layoutState.liveLayout == GridLayout2.GridSize.LAYOUT_1X1) {
                int singleIndex = layoutState.singleChannelIndex();
                if (cameraIndex == null || singleIndex != cameraIndex.intValue()) {
                    return;
                }
            }

            this.screen.timeByCamera.put(cameraIndex, this.frame.getDateTime());
            if (this.frame.getImageType() == RpType.ImageType.IMAGE_TYPE_FISHEYE) {
                fisheye = true;
            } else {
                fisheye = false;
            }

            int screenIndex = cameraIndex;
            // DewarpManager receives the frame size and fisheye flag; on the live path its boolean
            // result decides whether the top buttons are re-enabled.
            boolean updateDewarp = DewarpManager.updateDewarp(screenIndex, channel, this.frame.getCamera(), this.frame.getImageWitdh(), this.frame.getImageHeight(), fisheye);
            MultiCameraView view;
            // Search mode refreshes the stored and displayed title, marks the slot as searching,
            // calls restoreView and then sets the OSD icon to FISHEYE or NONE.
            if (this.searching) {
                this.screen.cameraNames.put(cameraIndex, this.frame.getTitle());
                view = this.screen.screenView;
                // Every read of screenView throws a NullPointerException when the field is null,
                // so this task needs the view to exist.
                if (view == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                view.setCameraTitle(screenIndex, this.frame.getTitle());
                view = this.screen.screenView;
                if (view == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                view.updateCameraState(screenIndex, RpType.CameraState.CAMERA_STATE_SEARCH);
                this.screen.restoreView();
                view = this.screen.screenView;
                if (view == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                if (fisheye && view.isOsdShown()) {
                    view = this.screen.screenView;
                    if (view == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    view.setOsdIcon(screenIndex, MultiCameraView.OsdMode.FISHEYE);
                } else {
                    view = this.screen.screenView;
                    if (view == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    view.setOsdIcon(screenIndex, MultiCameraView.OsdMode.NONE);
                }
            } else {
                // Live mode hides the slot's progress in both branches, and only a true dewarp
                // result also re-enables the top buttons; the OSD icon is only ever set to FISHEYE
                // here, never cleared.
                if (updateDewarp) {
                    this.screen.setTopButtonsEnabled(true);
                    view = this.screen.screenView;
                    if (view == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    view.hideProgress(screenIndex);
                } else {
                    view = this.screen.screenView;
                    if (view == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    view.hideProgress(cameraIndex);
                }

                view = this.screen.screenView;
                if (view == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                if (fisheye && view.isOsdShown()) {
                    view = this.screen.screenView;
                    if (view == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    view.setOsdIcon(screenIndex, MultiCameraView.OsdMode.FISHEYE);
                }
            }

            view = this.screen.screenView;
            if (view == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            view.setOsdInfo(screenIndex, this.frame.getOsdInfoType());
            view = this.screen.screenView;
            if (view == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            view.setOsdTime(screenIndex, this.frame.getDateTime());

            // The fisheye button is shown only for a fisheye frame in the 1x1 layout and is hidden
            // in every other case.
            boolean showFisheyeButton = fisheye && this.screen.layoutState.liveLayout == GridLayout2.GridSize.LAYOUT_1X1;
            View fisheyeButton = this.screen.findCachedView(ViewIds.screenFisheyeButton);
            fisheyeButton.setVisibility(showFisheyeButton ? View.VISIBLE : View.GONE);
            ScreenInformationView.StreamInfo streamInfo = new ScreenInformationView.StreamInfo();

            // Fields are filled as InfoViewsUpdater reads them: width holds the zero-based slot
            // index, height the zero-based stream id, and resolution and bitrate the image width
            // and height as text, for example 1920 and 1080.
            streamInfo.width = cameraIndex;
            streamInfo.height = this.frame.getStreamId();
            streamInfo.codec = this.frame.getVideoCodecType();
            streamInfo.resolution = String.valueOf(this.frame.getImageWitdh());
            streamInfo.bitrate = String.valueOf(this.frame.getImageHeight());

            this.screen.cameraSettings.put(cameraIndex, streamInfo);
            view = this.screen.screenView;
            if (view == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            // Takes the channel and camera rather than the slot index.
            view.setGlOffset(this.channel, this.frame.getCamera());
        }
    }
}
