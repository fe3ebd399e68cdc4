package app.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import app.ras.device.DeviceEntry;
import app.ras.device.DeviceRepository;
import app.resource.ids.ViewIds;
import app.screen.CameraScreen;
import app.screen.ControlClickListener;
import app.screen.DefogSeekListener;
import app.screen.DewarpManager;
import app.screen.FrameStatsCollector;
import app.screen.InfoViewsUpdater;
import app.screen.MultiCameraView;
import app.screen.PtzTouchListener;
import app.screen.ScreenInfoUpdateListener;
import app.session.ConnectionSession;
import app.site.ui.CallbackScheduler;
import app.site.ui.DisconnectHandler;
import app.site.ui.GridLayout2;
import app.site.ui.SiteIconHelper;
import app.ui.control.screeninfo.ScreenInformationView;
import app.ui.progress.ProgressOverlay;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.xw.repo.BubbleSeekBar;
import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.rasmobile.live.ActionClickListener;
import com.zennenor.android.redx.common.RjRender;
import com.zennenor.android.redx.rp.RpStruct;
import com.zennenor.android.redx.rp.RpType;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.Unit;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;

/**
 * Base of every screen: content layout with the loading overlay, cached view lookup, the
 * back/cancel hooks and the result hand-over from the camera screens.
 */
public class BaseActivity extends AppCompatActivity implements MultiCameraView.OnScreenEventListener {

    /** The loading overlay over the content; null when the layout was set without one. */
    public ProgressOverlay progressOverlay;

    /**
     * View ids map to found views. The map is cleared whenever a layout is set, because its views
     * belong to the replaced layout.
     */
    private final HashMap<Integer, View> cachedViews = new HashMap<>();

    /** Posts to the main thread. */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());

    /** Title fade used by the collapsing list header. */
    public final ValueAnimator titleCollapseAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
    public final ValueAnimator titleExpandAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);

    private int defaultStatusBarColor = Color.TRANSPARENT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both title fades last 200 ms, like the overlay fade.
        titleCollapseAnimator.setDuration(200L);
        titleExpandAnimator.setDuration(200L);
        // The window's own colour is kept so that hideSiteAddLayout can put it back after
        // setOverlayColor.
        defaultStatusBarColor = getWindow().getStatusBarColor();
    }


    // ---- layout ----

    /** Sets the screen layout; with withOverlay the loading overlay is laid over it (hidden). */
    public void setContentLayout(int layoutRes, boolean withOverlay) {
        setContentView(layoutRes);
        // Cached views belong to the previous layout, so lookups start afresh.
        cachedViews.clear();
        // Any previous overlay lived in the replaced content. It is dropped even when no new one
        // is wanted.
        progressOverlay = null;
        if (withOverlay) {
            // The overlay is added last to the content frame, so it draws over the whole layout.
            // 0x66000000 is black at 40% alpha (0x66 of 0xFF).
            ProgressOverlay overlay = new ProgressOverlay(this, null, 0, 6);
            overlay.setBackgroundColor(0x66000000);
            overlay.setVisibility(View.GONE);
            // A tap on the overlay reaches cancel(), the same path the screens' cancel hooks use.
            overlay.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
            ((ViewGroup) findViewById(android.R.id.content)).addView(overlay,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            progressOverlay = overlay;
        }
    }

    public void setContentView(int layoutRes, boolean withOverlay) {
        setContentLayout(layoutRes, withOverlay);
    }

    public void setRootView(int layoutRes, boolean withOverlay) {
        setContentLayout(layoutRes, withOverlay);
    }

    /** Resets the view state after a layout is set: lookups start afresh, the overlay is hidden. */
    public void initView() {
        cachedViews.clear();
        // The overlay is hidden without a fade.
        setProgressVisible(false);
    }

    /** Must run before the layout is set. */
    public void setupWindow() {
        // Window features cannot be requested once content exists; the framework throws then.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Shows or hides the action bar, or else the common top bar of the layout. */
    public void setToolbarVisible(boolean visible) {
        // An action bar, when present, takes precedence. The layout's top bar is used only without
        // one.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
            return;
        }
        View back = findViewById(ViewIds.commonTopBackLayout);
        // The parent of the back button is the whole top bar, so the entire bar hides, not just
        // the button.
        if (back != null && back.getParent() instanceof View) {
            ((View) back.getParent()).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Colours the status bar over which the dimmed panels cannot reach. */
    public void setOverlayColor(int color) {
        getWindow().setStatusBarColor(color);
    }

    /** Undoes setOverlayColor when the dimmed panel closes. */
    public void hideSiteAddLayout() {
        getWindow().setStatusBarColor(defaultStatusBarColor);
    }

    /** findViewById with a cache; a null result is looked up again on the next call. */
    public View findCachedView(int id) {
        View view = cachedViews.get(id);
        if (view == null) {
            view = findViewById(id);
            cachedViews.put(id, view);
        }
        return view;
    }

    public View findCachedViewById(int id) {
        return findCachedView(id);
    }

    public View findViewCached(int id) {
        return findCachedView(id);
    }

    // ---- loading overlay ----

    /** Sets the overlay's message and cancel button without showing it. */
    public void setOverlayMessage(String message, boolean cancelable, String cancelText, boolean animated) {
        ProgressOverlay overlay = progressOverlay;
        if (overlay == null) {
            return;
        }
        overlay.setMessage(message);
        TextView cancelButton = (TextView) overlay.findCachedView(ViewIds.loadingCancelButton);
        cancelButton.setText(cancelText);
        cancelButton.setVisibility(cancelable ? View.VISIBLE : View.GONE);
    }

    /** Shows the overlay with a message and, when cancelable, a cancel button reaching cancel(). */
    public void showProgress(String message, boolean cancelable, String cancelText, boolean animated) {
        setOverlayMessage(message, cancelable, cancelText, animated);
        // The message and button are set before the overlay shows, so the old text never flashes.
        showOverlay(true, animated);
    }

    public void showLoading(String message, boolean cancelable, String cancelText, boolean animated) {
        showProgress(message, cancelable, cancelText, animated);
    }

    public void showProgressDialog(String message, boolean cancelable, String cancelText, boolean animated) {
        showProgress(message, cancelable, cancelText, animated);
    }

    /** Shows or hides the overlay as last set up. */
    public void setProgressVisible(boolean visible) {
        showOverlay(visible, false);
    }

    public void setLoading(boolean visible) {
        setProgressVisible(visible);
    }

    public void showProgress(boolean visible) {
        setProgressVisible(visible);
    }

    public void showProgress() {
        setProgressVisible(true);
    }

    public void showLoading() {
        setProgressVisible(true);
    }

    public void startLoading() {
        setProgressVisible(true);
    }

    public void hideProgress() {
        setProgressVisible(false);
    }

    public void hideLoading(boolean animated) {
        showOverlay(false, animated);
    }

    public void hideProgressDialog(boolean animated) {
        showOverlay(false, animated);
    }

    private void showOverlay(boolean visible, boolean animated) {
        final ProgressOverlay overlay = progressOverlay;
        if (overlay == null) {
            return;
        }
        // A running fade is cancelled first. Any end callback of a cancelled fade-out then runs
        // before the visibility below is set, so it cannot hide the overlay afterwards.
        overlay.animate().cancel();
        if (visible) {
            // bringToFront keeps the overlay above views added after it.
            overlay.bringToFront();
            overlay.setVisibility(View.VISIBLE);
            if (animated) {
                overlay.setAlpha(0.0f);
                // setListener(null) clears the fade-out listener. The animator keeps its listener
                // from one animation to the next, so without this it would hide the overlay when
                // the fade-in ends.
                overlay.animate().alpha(1.0f).setDuration(200L).setListener(null);
            } else {
                overlay.setAlpha(1.0f);
            }
        } else if (animated && overlay.getVisibility() == View.VISIBLE) {
            overlay.animate().alpha(0.0f).setDuration(200L).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    overlay.setVisibility(View.GONE);
                }
            });
        } else {
            overlay.setVisibility(View.GONE);
        }
    }

    public boolean isProgressVisible() {
        return progressOverlay != null && progressOverlay.getVisibility() == View.VISIBLE;
    }

    // ---- back and cancel hooks ----
    // A screen overrides one hook of each kind; the other forms are the names its subclasses use.
    // Each default counts itself, so a screen that overrides none gets the plain behaviour.

    private int defaultHooks;

    /** Reached by the overlay's cancel button; without a screen hook the overlay just closes. */
    public void cancel() {
        // Each default hook below adds one. If a screen overrides any hook without calling super,
        // the count falls short of 7 and the overlay is left to that hook. Calling super keeps the
        // count, and the overlay closes as well.
        defaultHooks = 0;
        onCancel();
        onProgressCancel();
        onProgressCancelled();
        cancelScanning();
        onCloseRequested();
        onSetupReady();
        onSplashStart();
        // 7 is the number of hooks called above. Adding or removing a hook means changing this
        // number.
        if (defaultHooks == 7) {
            setProgressVisible(false);
        }
    }

    public void onCancel() {
        defaultHooks++;
    }

    public void onProgressCancel() {
        defaultHooks++;
    }

    public void onProgressCancelled() {
        defaultHooks++;
    }

    public void cancelScanning() {
        defaultHooks++;
    }

    public void onCloseRequested() {
        defaultHooks++;
    }

    public void onSetupReady() {
        defaultHooks++;
    }

    protected void onSplashStart() {
        defaultHooks++;
    }

    /** Reached by the back key; without a screen hook the screen closes. */
    public void goBack() {
        // Same scheme as cancel(): the screen closes only when all eight default hooks ran.
        defaultHooks = 0;
        navigateBack();
        handleBackPressed();
        onBackAction();
        onBackRequested();
        onClosePlayback();
        onCancelRequested();
        onSplashEnd();
        finishWithResult();
        if (defaultHooks == 8) {
            finish();
        }
    }

    public void navigateBack() {
        defaultHooks++;
    }

    public void handleBackPressed() {
        defaultHooks++;
    }

    public void onBackAction() {
        defaultHooks++;
    }

    public void onBackRequested() {
        defaultHooks++;
    }

    public void onClosePlayback() {
        defaultHooks++;
    }

    public void onCancelRequested() {
        defaultHooks++;
    }

    protected void onSplashEnd() {
        defaultHooks++;
    }

    public void finishWithResult() {
        defaultHooks++;
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the top bar's back button.
        goBack();
    }

    // ---- camera screens (live view and playback) ----

    public enum ScreenType {
        SCREEN_TYPE_NONE,
        SCREEN_TYPE_LIVE,
        SCREEN_TYPE_PLAY
    }

    private ScreenType screenType = ScreenType.SCREEN_TYPE_NONE;

    /** Screen slot index -> the channel and camera shown there. */
    public final HashMap<Integer, RpStruct.ChannelSet> channelSets = new HashMap<>();
    /** The recorder this screen connects to. */
    public DeviceEntry connector = new DeviceEntry();
    /** The page of slots on screen. */
    public GridLayout2.LayoutPage layoutState = new GridLayout2.LayoutPage();
    public MultiCameraView screenView;
    /** The stream information panel. */
    public ScreenInformationView infoOverlay;
    public final HashMap<Integer, RpStruct.DateTime> timeByCamera = new HashMap<>();
    public final HashMap<Integer, String> cameraNames = new HashMap<>();
    public final HashMap<Integer, ScreenInformationView.StreamInfo> cameraSettings = new HashMap<>();
    /** Set once the screen no longer takes frame updates through FrameUpdateTask. */
    public boolean screenReady;
    /** Delay before the next camera list is sent; 0 after the first one. */
    public long refreshIntervalMs = 500L;
    private boolean suppressFrames;
    private boolean fisheyeMode;
    private boolean selectionMode;
    private int cameraCount;

    // Service streaming: one connection per streaming service.
    /** Streaming service GUID -> the camera GUIDs it serves. */
    public final LinkedHashMap<String, ArrayList<String>> deviceCameras = new LinkedHashMap<>();
    /** Camera GUIDs in slot order. */
    public final ArrayList<String> streamTexts = new ArrayList<>();
    /** Status reports still awaited before the layout is built. */
    public int pendingStatusCount;
    /** Lets the next device connect once the previous one has answered. */
    public final Channel<Integer> connectSignal = ChannelKt.<Integer>Channel(Channel.UNLIMITED, BufferOverflow.SUSPEND, null);
    public boolean finishOnDisconnect = true;

    public ScreenType getScreenType() {
        return screenType;
    }

    /** Setting a camera screen type builds the camera screen. */
    public void setScreenType(ScreenType type) {
        screenType = type;
        // The camera screen is built once. Changing the type later does not rebuild it, and the
        // play controls keep the visibility set at first build.
        if (type != ScreenType.SCREEN_TYPE_NONE && screenView == null) {
            setupCameraScreen();
        }
    }

    private void setupCameraScreen() {
        // The camera layout replaces any content and clears the view cache, so every lookup below
        // finds the new views.
        setContentLayout(R.layout.layout_camera_screen, true);
        screenView = new MultiCameraView(this, (FrameLayout) findCachedView(ViewIds.screenFrameLayout), this, Color.BLACK);
        infoOverlay = new ScreenInformationView(this, (ViewGroup) findCachedView(ViewIds.screen), new ScreenInfoUpdateListener());
        // The connector and stream lists must be filled before the controls that act on them are
        // wired.
        loadConnector();

        ((TextView) findCachedView(ViewIds.screenTopTitle)).setText(ConnectionSession.sessionData.selectedName);
        findCachedView(ViewIds.screenTopBackLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        findCachedView(ViewIds.screenTopOSDButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOsdToggle();
            }
        });
        findCachedView(ViewIds.screenTopETCButton).setOnClickListener(new ControlClickListener(6, this));
        findCachedView(ViewIds.screenLayoutButton).setOnClickListener(new ControlClickListener(7, this));
        findCachedView(ViewIds.screenCameraButton).setOnClickListener(new ControlClickListener(8, this));
        findCachedView(ViewIds.screenPTZButton).setOnClickListener(new ControlClickListener(9, this));
        findCachedView(ViewIds.screenFisheyeButton).setOnClickListener(new ControlClickListener(4, this));
        findCachedView(ViewIds.screenPTZOnePush).setOnClickListener(new ControlClickListener(0, this));
        findCachedView(ViewIds.screenPTZLensReset).setOnClickListener(new ControlClickListener(1, this));
        findCachedView(ViewIds.screenPTZArrow).setOnClickListener(new ControlClickListener(3, this));
        findCachedView(ViewIds.screenPTZZoomIn).setOnTouchListener(new PtzTouchListener(this, RpType.PtzCommand.PTZ_COMMAND_ZOOM_IN));
        findCachedView(ViewIds.screenPTZZoomOut).setOnTouchListener(new PtzTouchListener(this, RpType.PtzCommand.PTZ_COMMAND_ZOOM_OUT));
        findCachedView(ViewIds.screenPTZFocusIn).setOnTouchListener(new PtzTouchListener(this, RpType.PtzCommand.PTZ_COMMAND_FOCUS_IN));
        findCachedView(ViewIds.screenPTZFocusOut).setOnTouchListener(new PtzTouchListener(this, RpType.PtzCommand.PTZ_COMMAND_FOCUS_OUT));
        findCachedView(ViewIds.screenPTZIrisIn).setOnTouchListener(new PtzTouchListener(this, RpType.PtzCommand.PTZ_COMMAND_IRIS_IN));
        findCachedView(ViewIds.screenPTZIrisOut).setOnTouchListener(new PtzTouchListener(this, RpType.PtzCommand.PTZ_COMMAND_IRIS_OUT));
        findCachedView(ViewIds.screenPTZPreset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPresetList();
            }
        });
        ((BubbleSeekBar) findCachedView(ViewIds.screenSmartFilterSeekBar)).setOnProgressChangedListener(new DefogSeekListener(this));
        findCachedView(ViewIds.screenSmartFilterClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSmartFilter();
            }
        });
        findCachedView(ViewIds.screenSmartFilterROILayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenView.setSmartFilterROIDrawFunction(true);
            }
        });

        // The play controls show only on playback. Audio and alarm stay hidden until a screen
        // calls setAudioVisible or setAlarmVisible.
        boolean play = screenType == ScreenType.SCREEN_TYPE_PLAY;
        findCachedView(ViewIds.screenPlayControlLayout).setVisibility(play ? View.VISIBLE : View.GONE);
        findCachedView(ViewIds.screenAudioButton).setVisibility(View.GONE);
        findCachedView(ViewIds.screenAlarmButton).setVisibility(View.GONE);
        // Each screen opens with the PTZ and smart filter panels closed.
        hidePtzControls();
        hideSmartFilter();
    }

    /** Fills connector (and for service sessions the stream lists) from the selected session. */
    private void loadConnector() {
        ConnectionSession.SessionData session = ConnectionSession.sessionData;
        if (!ConnectionSession.isServiceType()) {
            connector = new DeviceEntry();
            // For a recorder session, the session's layoutIndex is looked up as the site's primary
            // key.
            connector.copyFrom(DeviceRepository.INSTANCE.findByPrimaryKey(session.layoutIndex));
            return;
        }
        // A service layout lists its children under rootLayout. A single service device lists them
        // under rootDevice.
        List<RpStruct.ChildDevice> children =
                session.connectionDataType == ConnectionSession.ConnectionDataType.CONNECTION_DATA_TYPE_SERVICE_LAYOUT
                        ? session.rootLayout.getChildDevicesList() : session.rootDevice.getChildDevicesList();
        streamTexts.clear();
        deviceCameras.clear();
        for (RpStruct.ChildDevice child : children) {
            streamTexts.add(child.getGuidString());
            // Cameras are grouped by streaming service, in first-seen order. Children A(s1),
            // B(s2), C(s1) give streamTexts [A, B, C] and deviceCameras {s1: [A, C], s2: [B]}.
            ArrayList<String> cameras = deviceCameras.get(child.getStreamingServiceGuidString());
            if (cameras == null) {
                cameras = new ArrayList<>();
                deviceCameras.put(child.getStreamingServiceGuidString(), cameras);
            }
            cameras.add(child.getGuidString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a built camera screen registered the info timer and holds GL resources.
        if (screenView != null) {
            CallbackScheduler.unregister("SCREEN_INFO_UPDATE");
            screenView.releaseGl();
        }
    }

    /** Ends the screen when the last camera has gone. */
    public void setFinishOnDisconnect(boolean finish) {
        finishOnDisconnect = finish;
        // Setting true also finishes at once. isFinishing keeps this from finishing a second time.
        if (finish && !isFinishing()) {
            finish();
        }
    }

    public boolean isScreenBusy() {
        return isFinishing();
    }

    public void setSuppressFrames(boolean suppress) {
        suppressFrames = suppress;
    }

    public boolean getSuspendFrames() {
        return suppressFrames;
    }

    public void setSuspendFrames(boolean suspend) {
        setSuppressFrames(suspend);
    }

    /** The channel set in the single-camera slot; channel -1 when there is none. */
    public RpStruct.ChannelSet getSelectedChannelSet() {
        RpStruct.ChannelSet set = channelSets.get(layoutState.singleChannelIndex());
        // The fallback set is built on each call and is not stored in channelSets.
        return set != null ? set : RpStruct.ChannelSet.newBuilder().setChannel(-1).setCamera(-1).build();
    }

    public RpStruct.ChannelSet focusedChannelSet() {
        return getSelectedChannelSet();
    }

    /** The channel sets for these slots; channel -1 for an empty slot. */
    public ArrayList<RpStruct.ChannelSet> getChannelSets(int[] indices) {
        ArrayList<RpStruct.ChannelSet> list = new ArrayList<>();
        for (int index : indices) {
            RpStruct.ChannelSet set = channelSets.get(index);
            list.add(set != null ? set : RpStruct.ChannelSet.newBuilder().setChannel(-1).setCamera(-1).build());
        }
        return list;
    }

    public ArrayList<RpStruct.ChannelSet> toChannelSets(int[] indices) {
        return getChannelSets(indices);
    }

    public ArrayList<RpStruct.ChannelSet> validChannelSets(List<RpStruct.ChannelSet> sets) {
        ArrayList<RpStruct.ChannelSet> list = new ArrayList<>();
        for (RpStruct.ChannelSet set : sets) {
            // Channel -1 marks an empty slot, as getChannelSets fills it.
            if (set.getChannel() != -1) {
                list.add(set);
            }
        }
        return list;
    }

    public boolean hasValidChannel(List<RpStruct.ChannelSet> sets) {
        return !validChannelSets(sets).isEmpty();
    }

    public ArrayList<RpStruct.ChannelSet> toCameraList(List<RpStruct.ChannelSet> sets) {
        return validChannelSets(sets);
    }

    public void setDeviceCount(int count) {
        cameraCount = count;
    }

    // Boxed, so it does not collide with the setter of a subclass property named cameraCount.
    public void setCameraCount(Integer count) {
        setDeviceCount(count);
    }

    /** Shows these slots in this grid; a screen overrides this or changeLayout. */
    public void showChannels(int[] channels, GridLayout2.GridSize layout) {
        changeLayout(channels, layout);
    }

    public void changeLayout(int[] channels, GridLayout2.GridSize layout) {
    }

    /** Layout button: the next grid size, keeping the page of the first slot. */
    public void applyLayoutState() {
        GridLayout2.GridSize next = layoutState.nextLayout();
        showChannels(layoutState.pageIndicesFor(next), next);
    }

    public void onLayoutSelected(int layout) {
    }

    public void setSelectionMode(boolean selection) {
        selectionMode = selection;
        // Leaving selection mode also resets the view's touch modes. Entering it changes none.
        if (!selection && screenView != null) {
            screenView.resetTouchModes();
        }
    }

    /** Enables the controls that change what is on screen. */
    public void setTopButtonsEnabled(boolean enabled) {
        int[] ids = {ViewIds.screenLayoutButton, ViewIds.screenCameraButton, ViewIds.screenTopETCButton};
        for (int id : ids) {
            View view = findCachedView(id);
            view.setEnabled(enabled);
            // Disabled controls are dimmed to 40% so they read as unavailable.
            view.setAlpha(enabled ? 1.0f : 0.4f);
        }
    }

    /** Ends a waiting state: controls back on, spinners off. */
    public void restoreView() {
        setTopButtonsEnabled(true);
        if (screenView != null) {
            screenView.hideAllProgress();
        }
    }

    public void onPauseStream() {
        if (screenView != null) {
            screenView.hideAllProgress();
        }
    }

    public void onRefresh() {
        if (screenView != null) {
            screenView.refreshOsd(true);
        }
    }

    public void updatePlaybackState() {
        onRefresh();
    }

    public void onStreamStart() {
    }

    /** After each information refresh: asks for the data received so far. */
    public void onStreamStop() {
        requestNetworkUsage();
    }

    /** The playback form of setOverlayMessage. */
    public void showInfo(String message, boolean cancelable, String cancelText, boolean animated) {
        setOverlayMessage(message, cancelable, cancelText, animated);
    }

    public void setAlarmVisible(boolean visible) {
        findCachedView(ViewIds.screenAlarmButton).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setAlarmButtonVisible(boolean visible) {
        setAlarmVisible(visible);
    }

    public void setAudioVisible(boolean visible) {
        findCachedView(ViewIds.screenAudioButton).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showNoCameraMessage(boolean show) {
        if (show) {
            // This needs a built camera screen. screenView is read without a null check.
            screenView.showInfo(getString(R.string.RS_NO_CAMERA));
        } else {
            screenView.hideOsdInfo();
        }
    }

    // ---- PTZ ----

    /** Sends a PTZ command to the selected camera; a screen overrides this or sendPtz. */
    public void sendPtzCommand(RpType.PtzCommand command, int value) {
        sendPtz(command, value);
    }

    public void sendPtz(RpType.PtzCommand command, int value) {
    }

    public void sendPtzPoint(int type, PointF position) {
    }

    public void sendPointCommand(PointF point) {
    }

    public void sendMotionCommand(RpStruct.MotionCommand command) {
    }

    public void requestPresetList() {
    }

    public void requestNetworkUsage() {
    }

    public void togglePtzPanel() {
        new ActionClickListener(2, this).onClick(findCachedView(ViewIds.screenPTZButton));
    }

    public void togglePtzArrow() {
        View arrows = findCachedView(ViewIds.screenPTZArrowSet);
        arrows.setVisibility(arrows.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /** Hides each PTZ button; the panel shows those the camera supports. */
    public void hidePtzButtons() {
        int[] ids = {ViewIds.screenPTZArrow, ViewIds.screenPTZOnePush, ViewIds.screenPTZLensReset,
                ViewIds.screenPTZFocusOut, ViewIds.screenPTZFocusIn, ViewIds.screenPTZIrisOut,
                ViewIds.screenPTZIrisIn, ViewIds.screenPTZPreset, ViewIds.screenPTZZoomOut, ViewIds.screenPTZZoomIn};
        for (int id : ids) {
            findCachedView(id).setVisibility(View.GONE);
        }
        findCachedView(ViewIds.screenPTZArrowSet).setVisibility(View.GONE);
    }

    /** Closes the PTZ panel and leaves PTZ touch mode. */
    public void hidePtzControls() {
        hidePtzButtons();
        findCachedView(ViewIds.screenPTZButtonSet).setVisibility(View.GONE);
        ((AppCompatImageView) findCachedView(ViewIds.screenPTZButton))
                .setColorFilter(SiteIconHelper.INSTANCE.resolveThemeAttr(this, R.attr.RC_white));
        if (screenView != null) {
            screenView.applyTouchModes(false, false, false, false);
        }
    }

    /** Sets the button's tint while it is pressed. */
    public void setButtonActive(View view, boolean active) {
        ((AppCompatImageView) view).setColorFilter(
                SiteIconHelper.INSTANCE.resolveThemeAttr(this, active ? R.attr.RC_main : R.attr.RC_white));
    }

    // ---- fisheye, smart filter, ratio ----

    public boolean isFisheyeVisible() {
        return fisheyeMode;
    }

    public boolean isDewarping() {
        return isFisheyeVisible();
    }

    /** Fisheye button: dewarp touch mode on or off. */
    public void handleButtonClick() {
        setFisheye(!fisheyeMode);
    }

    public void resetFisheyeButton() {
        setFisheye(false);
    }

    private void setFisheye(boolean on) {
        fisheyeMode = on;
        int index = layoutState.singleChannelIndex();
        // -1 means no single slot is selected. Only the view's mode and the button tint change
        // then.
        if (index != -1) {
            DewarpManager.setActive(index, on);
        }
        if (screenView != null) {
            screenView.setFisheyeFunction(on);
        }
        ((AppCompatImageView) findCachedView(ViewIds.screenFisheyeButton))
                .setColorFilter(SiteIconHelper.INSTANCE.resolveThemeAttr(this, on ? R.attr.RC_main : R.attr.RC_white));
    }

    public boolean isPtzAndSmartFilterHidden() {
        return findCachedView(ViewIds.screenPTZButtonSet).getVisibility() != View.VISIBLE
                && findCachedView(ViewIds.screenSmartFilterLayout).getVisibility() != View.VISIBLE;
    }

    public boolean isSmartFilterAvailable() {
        return isPtzAndSmartFilterHidden();
    }

    /** Opens the smart filter (defog) panel for the selected camera. */
    public void showSmartFilter() {
        findCachedView(ViewIds.screenSmartFilterLayout).setVisibility(View.VISIBLE);
        findCachedView(ViewIds.screenSmartFilterLayout).bringToFront();
        if (screenView != null) {
            screenView.setSmartFilterFunction(true);
        }
        // The defog state is read after the panel is visible, so the panel shows the camera's
        // current value.
        refreshDefogState();
    }

    public void toggleSmartFilter() {
        if (findCachedView(ViewIds.screenSmartFilterLayout).getVisibility() == View.VISIBLE) {
            hideSmartFilter();
        } else {
            showSmartFilter();
        }
    }

    public void hideSmartFilter() {
        findCachedView(ViewIds.screenSmartFilterLayout).setVisibility(View.GONE);
        if (screenView != null) {
            screenView.setSmartFilterFunction(false);
        }
    }

    /** Hides the smart filter panel when another control (the type) takes the screen. */
    public void setSofVisibility(boolean visible, CameraScreen.SofType type) {
        if (visible) {
            showSmartFilter();
        } else {
            hideSmartFilter();
        }
    }

    /** Re-reads the defog state of the selected camera; a screen overrides this or requestDefogUpdate. */
    public void refreshDefogState() {
        requestDefogUpdate();
    }

    public void requestDefogUpdate() {
    }

    /** True while the images fill their cells (screen ratio) rather than keep the video ratio. */
    public boolean isFrameReady() {
        return screenView != null && screenView.isGlReady();
    }

    public boolean isVideoRatio() {
        return isFrameReady();
    }

    // ---- information, statistics, capture, emergency call ----

    /** Opens the stream information panel for count slots, refreshed every second. */
    public void showScreenInfo(int count) {
        final ScreenInformationView info = infoOverlay;
        if (info == null) {
            return;
        }
        info.setScreenIndex(count);
        info.setVisible(true);
        // The rows shown are capped at those the panel has, e.g. count 9 with 4 rows shows 4.
        int rows = Math.min(count, info.getIndexTexts().size());
        for (int i = 0; i < rows; i++) {
            info.getIndexTexts().get(i).setVisibility(View.VISIBLE);
            info.getStreamTexts().get(i).setVisibility(View.VISIBLE);
            info.getCodecTexts().get(i).setVisibility(View.VISIBLE);
            info.getResolutionTexts().get(i).setVisibility(View.VISIBLE);
        }
        View panel = info.getScreenInformationView();
        ((TextView) panel.findViewById(ViewIds.screenInfoConnectType)).setText(connectionTypeName());
        // One slot uses the single-stream layout, any other count the multi-stream one.
        panel.findViewById(ViewIds.screenInfoOneLayout).setVisibility(count == 1 ? View.VISIBLE : View.GONE);
        panel.findViewById(ViewIds.screenInfoMultiLayout).setVisibility(count == 1 ? View.GONE : View.VISIBLE);
        panel.setVisibility(View.VISIBLE);
        panel.bringToFront();
        info.updateReceivedData(0);
        final InfoViewsUpdater updater = new InfoViewsUpdater(this);
        // The first refresh runs at once, then one per timer tick. onDestroy unregisters the timer
        // under the same name.
        uiHandler.post(updater);
        CallbackScheduler.register("SCREEN_INFO_UPDATE", 1, new kotlin.jvm.functions.Function0<Unit>() {
            @Override
            public Unit invoke() {
                uiHandler.post(updater);
                return Unit.INSTANCE;
            }
        });
    }

    /** The connection kind shown in the information panel. */
    public String connectionTypeName() {
        return "";
    }

    public void onScreenSelected(int position) {
    }

    /** Frame statistics for the slots on screen (FrameStatsCollector.StatsListener). */
    public void showFrameStats(int totalReceived, int totalDropped, int secReceived, int secDropped, List<FrameStatsCollector.RawFrameInfo> stats) {
        if (screenView == null) {
            return;
        }
        screenView.showFrameStats(stats);
        TextView total = (TextView) findCachedView(ViewIds.screenTotalFrameInfo);
        total.setVisibility(View.VISIBLE);
        // e.g. "recv: 1200 (30/s)  drop: 4 (0/s)".
        total.setText("recv: " + totalReceived + " (" + secReceived + "/s)  drop: " + totalDropped + " (" + secDropped + "/s)");
    }

    public void updateFrameStatus(int totalReceived, int totalDropped, int secReceived, int secDropped, List<FrameStatsCollector.RawFrameInfo> stats) {
        showFrameStats(totalReceived, totalDropped, secReceived, secDropped, stats);
    }

    private boolean captureForSiteImage;

    /** The image on screen, or null when there is none; siteImage tells how showCapture stores it. */
    public Bitmap captureScreen(boolean siteImage) {
        // The choice is kept for showCapture, which gets only the bitmap.
        captureForSiteImage = siteImage;
        return screenView != null ? screenView.getGLTextureViewBitmap() : null;
    }

    /**
     * Stores the image from captureScreen: as the site's list image, or as a picture in the app's
     * pictures folder. Returns whether it was stored.
     */
    public boolean showCapture(Bitmap bitmap) {
        return storeCapture(bitmap, captureForSiteImage);
    }

    private boolean storeCapture(Bitmap bitmap, boolean siteImage) {
        boolean stored = false;
        if (bitmap != null) {
            File file;
            if (siteImage) {
                File dir = getFileStreamPath("SiteImages");
                dir.mkdirs();
                // The file is named after the site's primary key, so a new capture replaces the
                // old site image.
                file = new File(dir, connector.primaryKey + ".jpg");
            } else {
                // The external pictures folder is null while shared storage is unavailable.
                // Internal files are used then.
                File dir = getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
                if (dir == null) {
                    dir = getFilesDir();
                }
                dir.mkdirs();
                file = new File(dir, "capture_" + System.currentTimeMillis() + ".jpg");
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                // JPEG quality 90. A failed compress and any exception both count as not stored.
                stored = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (Exception e) {
                stored = false;
            }
            if (stored && siteImage) {
                // The cached image is dropped only after a successful write, so the list shows the
                // new image.
                SiteIconHelper.INSTANCE.evictSiteImage(connector.primaryKey);
            }
        }
        // A null bitmap also reaches here and shows the failure toast.
        Toast.makeText(this, getString(stored ? R.string.RS_CAPTURE_SAVED : R.string.RS_CAPTURE_FAILED), Toast.LENGTH_SHORT).show();
        return stored;
    }

    /**
     * Captures the screen (as site image or picture) and gives the result code to return: a normal
     * close (the caller reads result codes as disconnect reasons); the toast tells the outcome.
     */
    public int captureResultCode(boolean siteImage) {
        storeCapture(captureScreen(siteImage), siteImage);
        return RpType.RDisconnectReason.RDISCONNECT_REASON_LOGOUT_VALUE;
    }

    /** Offers to dial the emergency numbers. */
    public void showEmergencyCall() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.RS_EMERGENCY_CALL)
                .setItems(new String[]{"119", "112"}, new app.screen.DialPhoneClickListener(builder))
                .setNegativeButton(R.string.RS_CANCEL, app.screen.DialogNoOpClickListener.INSTANCE)
                .show();
    }

    /** The screen's extra menu; each camera screen fills its own. */
    public void openEtcMenu(View anchor) {
    }

    // ---- MultiCameraView.OnScreenEventListener ----

    @Override
    public void onPagePrevious() {
        int count = layoutState.pageCount;
        if (count > 1) {
            // The page moves back with wrap-around: page 0 of 3 goes to 2. Adding count keeps the
            // dividend non-negative, since Java's % keeps the sign.
            showChannels(layoutState.indicesForPage((layoutState.pageIndex + count - 1) % count), layoutState.liveLayout);
        }
    }

    @Override
    public void onPageNext() {
        int count = layoutState.pageCount;
        if (count > 1) {
            // The page moves forward with wrap-around: page 2 of 3 goes to 0.
            showChannels(layoutState.indicesForPage((layoutState.pageIndex + 1) % count), layoutState.liveLayout);
        }
    }

    @Override
    public void onPtzMove(int direction, PointF point) {
        // Direction 16 stops the move.
        RpType.PtzCommand command = RpType.PtzCommand.forNumber(direction);
        if (command != null) {
            // forNumber gives null for a number with no command, and such moves are ignored. A
            // value of 1 drives the move; 0 goes with the stop.
            sendPtzCommand(command, direction != 16 ? 1 : 0);
        }
    }

    @Override
    public void onSlingShot(PointF point) {
    }

    @Override
    public void onMotionCommand(RpStruct.MotionCommand motionCommand) {
        sendMotionCommand(motionCommand);
    }

    @Override
    public void onDefogRoiSelected(RpStruct.Rect rect) {
        RjRender.getInstance().setDefogROI(rect);
        // ROI events come from screenView itself, so it exists here.
        screenView.setSmartFilterROIDrawFunction(false);
        refreshDefogState();
    }

    @Override
    public void onTouchActiveChanged(boolean active) {
    }

    @Override
    public void onPageSwipeStart() {
    }

    @Override
    public void onZoomOutChanged(boolean focused) {
        // Releasing the button sends STOP_ZOOM with value 0.
        sendPtzCommand(focused ? RpType.PtzCommand.PTZ_COMMAND_ZOOM_OUT : RpType.PtzCommand.PTZ_COMMAND_STOP_ZOOM, focused ? 1 : 0);
    }

    @Override
    public void onZoomInChanged(boolean focused) {
        sendPtzCommand(focused ? RpType.PtzCommand.PTZ_COMMAND_ZOOM_IN : RpType.PtzCommand.PTZ_COMMAND_STOP_ZOOM, focused ? 1 : 0);
    }

    /** Double tap: a slot to full screen, or back from full screen to the grid. */
    @Override
    public void onLayoutSwitch(int layoutType) {
        // From full screen, the grid goes back to the size that fits totalCount.
        if (layoutState.liveLayout == GridLayout2.GridSize.LAYOUT_1X1) {
            GridLayout2.GridSize grid = GridLayout2.layoutForCount(layoutState.totalCount);
            showChannels(layoutState.pageIndicesFor(grid), grid);
        } else if (layoutType >= 0 && layoutType < layoutState.indices.size() && layoutState.indices.get(layoutType) != -1) {
            showChannels(new int[]{layoutState.indices.get(layoutType)}, GridLayout2.GridSize.LAYOUT_1X1);
        }
    }

    @Override
    public void onOsdToggle() {
        if (screenView != null) {
            screenView.toggleOsd();
        }
    }

    // ---- results handed back by the camera screens ----

    /** Tells why a live or playback screen closed, or reopens it when it closed as the app went to the background. */
    public void exitWithResult(int requestCode, int resultCode) {
        DisconnectHandler.showDisconnectReason(this, this, resultCode);
    }

    // Live-view names of the members above.

    public HashMap<Integer, RpStruct.ChannelSet> getCameraMultimap() {
        return channelSets;
    }

    public DeviceEntry getConnectionHolder() {
        return connector;
    }

    public GridLayout2.LayoutPage getCurrentLayout() {
        return layoutState;
    }
}
