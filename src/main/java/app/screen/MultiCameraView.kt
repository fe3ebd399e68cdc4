/*
 * A FrameLayout that combines a GL video screen, a grid of per-camera OSD overlays and a touch
 * layer, and reports touch gestures outward to an OnScreenEventListener. setCameraIds fixes the
 * camera order, the grid size and the GL channels. After that, every per-camera OSD method finds
 * its overlay by the camera's position in cameraIds. Touch behaviour is a set of modes on the
 * touch layer: resetTouchModes writes the defaults, and the set*Function and applyTouchModes
 * methods override them, mostly only when one camera fills the view. GL and OSD refreshes are
 * posted to the main looper, and a rotation triggers a one-time relayout through
 * LayoutChangeListener.
 */
package app.screen

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.zennenor.android.inexmobileplus.R
import com.zennenor.android.rasmobile.util.App
import com.zennenor.android.redx.rp.RpStruct
import com.zennenor.android.redx.rp.RpType
import com.zennenor.android.redx.type.RMotionF
import com.zennenor.android.redx.util.RpCalcHelper
import com.zennenor.android.redx.util.RpStructGenerator

import app.resource.ids.ViewIds
import pip.render.GlVideoScreen
import app.screen.FrameStatsCollector.RawFrameInfo
import app.site.ui.GridLayout2
import app.site.ui.GridLayout2.GridSize
import app.site.ui.GridLayout2.LayoutPage
import app.site.ui.SiteIconHelper
import app.site.ui.ChannelNames

/**
 * Acts as the gesture listener of its own TouchScreen and as the dewarp listener, so both kinds of
 * event arrive here and are turned into calls on the listener passed in.
 */
class MultiCameraView(context: Context, parent: FrameLayout, listener: OnScreenEventListener, glScreenType: Int)
    : FrameLayout(context), TouchScreen.OnScreenGestureListener, DewarpManager.DewarpListener {
    /**
     * Mostly one-to-one targets of the gesture callbacks below, except that zoom callbacks report
     * a focused flag and a PTZ stop arrives as an onPtzMove.
     */
    interface OnScreenEventListener {
        fun onPagePrevious()
        fun onPtzMove(direction: Int, point: PointF)
        fun onSlingShot(point: PointF)
        fun onMotionCommand(motionCommand: RpStruct.MotionCommand)
        fun onDefogRoiSelected(rect: RpStruct.Rect)
        fun onTouchActiveChanged(active: Boolean)
        fun onPageSwipeStart()
        fun onZoomOutChanged(focused:Boolean)
        fun onPageNext()
        fun onLayoutSwitch(layoutType: Int)
        fun onZoomInChanged(focused:Boolean)
        fun onOsdToggle()
    }

    /**
     * Chooses the option icon setOsdIcon shows for a camera: NONE removes it, while PTZ and
     * FISHEYE each show their own tinted drawable.
     */
    enum class OsdMode {
        NONE, PTZ, FISHEYE
    }

    companion object {
        /**
         * Compared with layoutType, which holds the grid size of the current layout, to tell the
         * single-camera layout from grids.
         */
        private const val LAYOUT_1X1 = 1
    }

    /**
     * Main-looper handler used to defer GL and OSD refreshes and the post-rotation layout
     * adjustment, so that they run on the UI thread after the current message.
     */
    private val uiHandler: Handler
    private lateinit var glScreen: GlVideoScreen
    private lateinit var osdScreen: OsdGridLayout
    private lateinit var touchScreen: TouchScreen

    private lateinit var listener: OnScreenEventListener

    /**
     * Position in this array is the cell index: the camera at index i uses OSD child i. It stays
     * empty until setCameraIds.
     */
    var cameraIds = intArrayOf()
        private set
    /**
     * Tracked so that onConfigurationChanged reacts only to real rotations; toggleOsd also changes
     * the OSD only in portrait.
     */
    private var orientation: Int = Configuration.ORIENTATION_PORTRAIT
    // grid size of the current layout (1 for a single camera)
    private var layoutType: Int = LAYOUT_1X1

    /**
     * This view is added to the parent before the three layers are built, and each layer is
     * constructed with this view.
     */
    init {
        keepScreenOn = true
        val parentParam = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        parentParam.gravity = Gravity.CENTER
        parent.addView(this, parentParam)

        this.listener = listener

        glScreen = GlVideoScreen(context, this, glScreenType)
        osdScreen = OsdGridLayout(context, this)
        touchScreen = TouchScreen(context, this, this)

        orientation = context.resources.configuration.orientation
        uiHandler = Handler(Looper.getMainLooper())

        // Clears earlier dewarp state and then makes this view the dewarp listener, so dewarp
        // changes are delivered here from now on.
        DewarpManager.clearAll()
        DewarpManager.listener = null
        DewarpManager.listener = this
    }

    /**
     * Posting with zero delay moves the refresh onto the main thread after the current message. A
     * cameraId not on screen gives cameraIndex -1.
     */
    override fun onDewarpChanged(cameraId: Int, channel: Int, camera: Int) {
        uiHandler.postDelayed( {
            refreshGlScreen()
            val readyGl = glScreen.fitToScreen
            val cameraIndex = cameraIds.indexOf(cameraId)
            // The OSD is refreshed after the GL screen so it sees the current ratio mode.
            osdScreen.refreshState(cameraId, cameraIndex, readyGl)
            // The listener passes the frame's channel and camera: that camera is drawn afresh.
            glScreen.queueClearDraw(channel, camera)
        }, 0)
    }

    // touch screen gesture callbacks
    override fun onPtzMove(direction: Int, point: PointF) {
        listener.onPtzMove(direction, point)
    }

    override fun onZoomOut() {
        listener.onZoomOutChanged(true)
    }

    override fun onZoomIn() {
        listener.onZoomInChanged(true)
    }

    override fun onZoomStop() {
        listener.onZoomInChanged(false)
    }

    /**
     * A scale STOP command is sent only in DIGITAL_ZOOM scale mode; in any other mode a zoom-off
     * gesture sends nothing.
     */
    override fun onZoomOff() {
        touchScreen.run {
            if (scaleMode == TouchScreen.ScaleMode.DIGITAL_ZOOM) {
                val command = RpStruct.MotionCommand.newBuilder()
                    .setType(RpType.MotionCommandType.MOTION_COMMAND_TYPE_SCALE)
                    .setMethod(RpType.MotionCommandMethod.MOTION_COMMAND_METHOD_STOP)
                    .build()

                this@MultiCameraView.listener.onMotionCommand(command)
            }
        }
    }

    /**
     * A PTZ stop is reported as an onPtzMove with a fixed direction code and a zero point, not
     * through a callback of its own.
     */
    override fun onPtzStop() {
        listener.onPtzMove(16, PointF(0.0F, 0.0F))
    }

    override fun onSlingShot(point: PointF) {
        listener.onSlingShot(point)
    }

    override fun onOsdToggle() {
        listener.onOsdToggle()
    }

    override fun onSwipeLeft() {
        listener.onPageNext()
    }

    override fun onSwipeRight() {
        listener.onPagePrevious()
    }

    // A plain tap has no action on the camera view.
    override fun onTap() {}

    override fun onLayoutSwitch(layoutType: Int) {
        listener.onLayoutSwitch(layoutType)
    }

    /**
     * Intermediate drag positions are ignored; only the finished rectangle in onRoiDrawn is
     * reported.
     */
    override fun onRoiDrawing(start: PointF, end: PointF) {}

    /**
     * Normalises the drawn rectangle to the area inside the first cell's padding. Example:
     * dispWidth 1000 and padHoriz 100 give an inner width of 800, so roi.left 150 gives
     * (150-100)/800 = 0.0625, and roi.right 950 gives 1.0625, which is clamped to 1. Left and top
     * are clamped only below 0, and right and bottom only above 1. Right and bottom are edges, not
     * sizes.
     */
    override fun onRoiDrawn(from: PointF, to: PointF, dispWidth: Int, dispHeight: Int) {
        // adjust roi area within displayWidth x displayHeight
        val padHoriz = osdScreen.firstViewHorizontalPadding
        val padVert = osdScreen.firstViewVerticalPadding

        val roi = RpStructGenerator.rect(from, to)
        var x = (roi.left - padHoriz).toFloat() / (dispWidth - padHoriz * 2)
        x = if (x < 0) 0F else x

        var y = (roi.top - padVert).toFloat() / (dispHeight - padVert * 2)
        y = if (y < 0) 0F else y

        var w = (roi.right - padHoriz).toFloat() / (dispWidth - padHoriz * 2)
        w = if (w > 1) 1F else w

        var h = (roi.bottom - padVert).toFloat() / (dispHeight - padVert * 2)
        h = if (h > 1) 1F else h

        val rect = RpStruct.Rect.newBuilder().setLeft(x).setTop(y).setRight(w).setBottom(h).build()

        listener.onDefogRoiSelected(rect)
    }

    /**
     * Touch points are normalised against the visible window frame and then sent as one MOVE
     * command holding both motions, first then second.
     */
    override fun onMotion(firstMotion: RMotionF, secondMotion: RMotionF) {
        Rect().let {
            getWindowVisibleDisplayFrame(it)
            val actualWidth = it.width().toDouble()
            var actualHeight = it.height().toDouble()

            // In digital zoom both axes are normalised by the width. For example, a 1080x1920
            // frame divides y by 1080 as well.
            if (touchScreen.scaleMode == TouchScreen.ScaleMode.DIGITAL_ZOOM) {
                actualHeight = actualWidth
            }

            // convert raw motions
            val firstBuilder = RpStruct.Touches.newBuilder()
            firstMotion.points().forEach {
                firstBuilder.addPoints(RpStructGenerator.normalizedPointfromRPointF(it, actualWidth, actualHeight))
            }

            val secondBuilder = RpStruct.Touches.newBuilder()
            secondMotion.points().forEach {
                secondBuilder.addPoints(RpStructGenerator.normalizedPointfromRPointF(it, actualWidth, actualHeight))
            }

            // Fisheye zoom sends DEWARP commands; every other scale mode sends SCALE.
            val cmdType = if (touchScreen.scaleMode == TouchScreen.ScaleMode.FISHEYE_ZOOM)
                RpType.MotionCommandType.MOTION_COMMAND_TYPE_DEWARP
            else
                RpType.MotionCommandType.MOTION_COMMAND_TYPE_SCALE

            val command = RpStruct.MotionCommand.newBuilder()
                .setType(cmdType)
                .setMethod(RpType.MotionCommandMethod.MOTION_COMMAND_METHOD_MOVE)
                .addTouches(firstBuilder.build())
                .addTouches(secondBuilder.build())
                .build()

            listener.onMotionCommand(command)
        }
    }

    override fun onTouching(active: Boolean) {
        listener.onTouchActiveChanged(active)
    }

    /**
     * The steps run in order because updateLayoutType must set layoutType before resetTouchModes
     * and the OSD and touch layouts read it. cameraList must not be empty, since cameraIds[0] is
     * read.
     */
    fun setCameraIds(cameraList: IntArray, resolutionList: ArrayList<RpStruct.ChannelSet>, cameraCount: Int) {
        cameraIds = cameraList.copyOf()
        glScreen.setChannels(cameraIds, resolutionList)

        updateLayoutType()
        resetTouchModes()
        osdScreen.setupLayout(layoutType, cameraIds[0], cameraCount)
        touchScreen.setLayout(layoutType)
    }

    /**
     * Captures the GL image at this view's current width and height; it can return null.
     */
    fun getGLTextureViewBitmap(): Bitmap? {
        return glScreen.getBitmap(width, height)
    }

    /**
     * The default modes of both layouts differ only in scaling: digital zoom with one camera, no
     * scaling in a grid.
     */
    fun resetTouchModes() {
        if (layoutType == LAYOUT_1X1) {
            touchScreen.apply {
                singleTapMode = TouchScreen.SingleTapMode.OSD_TOGGLE
                doubleTapMode = TouchScreen.DoubleTapMode.LAYOUT_SWITCH
                longTapMode = TouchScreen.LongTapMode.DISABLED
                dragMode = TouchScreen.DragMode.PAGE_SWIPE
                scaleMode = TouchScreen.ScaleMode.DIGITAL_ZOOM
            }
        } else {
            touchScreen.apply {
                singleTapMode = TouchScreen.SingleTapMode.OSD_TOGGLE
                doubleTapMode = TouchScreen.DoubleTapMode.LAYOUT_SWITCH
                longTapMode = TouchScreen.LongTapMode.DISABLED
                dragMode = TouchScreen.DragMode.PAGE_SWIPE
                scaleMode = TouchScreen.ScaleMode.DISABLED
            }
        }
    }

    // Cell rects follow the latest video sizes, then the screen is redrawn.
    private fun refreshGlScreen() {
        glScreen.updateCameraRects()
        glScreen.queueRefresh()
    }

    /** Draws this camera again, so a changed defog setting shows. */
    fun updateDefog(channel: Int, camera: Int) {
        glScreen.queueDraw(channel, camera)
    }

    fun refreshDefog(channel: Int, camera: Int) = updateDefog(channel, camera)

    /** Clears the image of this camera. */
    fun clearCamera(channel: Int, camera: Int) {
        glScreen.queueClearDraw(channel, camera)
    }

    fun releaseGl() {
        glScreen.release()
    }

    /**
     * Has an effect only in the single-camera layout. When singleTapPTZ is false the defaults are
     * restored and the other three flags are ignored.
     */
    fun applyTouchModes(singleTapPTZ: Boolean, dragPTZ: Boolean, scaleDigiZoom: Boolean, longTapSlingShot: Boolean) {
        if (layoutType == LAYOUT_1X1) {
            touchScreen.apply {
                if (singleTapPTZ) {
                    singleTapMode = TouchScreen.SingleTapMode.OSD_TOGGLE
                    doubleTapMode = TouchScreen.DoubleTapMode.DISABLED
                    dragMode = if (dragPTZ) TouchScreen.DragMode.PTZ_MOVE else TouchScreen.DragMode.DISABLED
                    scaleMode = if (scaleDigiZoom) TouchScreen.ScaleMode.COMMAND_ZOOM else TouchScreen.ScaleMode.DISABLED
                    longTapMode = if (longTapSlingShot) TouchScreen.LongTapMode.SLING_SHOT else TouchScreen.LongTapMode.DISABLED
                } else {
                    resetTouchModes()
                }
            }
        }
    }

    /**
     * Only in the single-camera layout: page swiping is switched off while the filter is on and
     * comes back when it is off.
     */
    fun setSmartFilterFunction(enabled: Boolean) {
        if (layoutType == LAYOUT_1X1) {
            touchScreen.dragMode = if (enabled) TouchScreen.DragMode.DISABLED else TouchScreen.DragMode.PAGE_SWIPE
        }
    }

    /**
     * Unlike the other mode setters, this applies in any layout. Turning it off leaves drag
     * disabled with digital zoom rather than restoring resetTouchModes defaults.
     */
    fun setSmartFilterROIDrawFunction(enabled: Boolean) {
        touchScreen.apply {
            dimBackground = enabled
            if (enabled) {
                dragMode = TouchScreen.DragMode.ROI_DRAW
                scaleMode = TouchScreen.ScaleMode.DISABLED
            }
            else {
                dragMode = TouchScreen.DragMode.DISABLED
                scaleMode = TouchScreen.ScaleMode.DIGITAL_ZOOM
            }
        }
    }

    /**
     * Only in the single-camera layout: fisheye drags move PTZ and pinches dewarp. Disabling
     * restores the defaults.
     */
    fun setFisheyeFunction(enabled: Boolean) {
        if (layoutType == LAYOUT_1X1) {
            touchScreen.apply {
                if (enabled) {
                    singleTapMode = TouchScreen.SingleTapMode.OSD_TOGGLE
                    doubleTapMode = TouchScreen.DoubleTapMode.DISABLED
                    longTapMode = TouchScreen.LongTapMode.DISABLED
                    dragMode = TouchScreen.DragMode.PTZ_MOVE
                    scaleMode = TouchScreen.ScaleMode.FISHEYE_ZOOM
                } else {
                    resetTouchModes()
                }
            }
        }
    }

    /**
     * Only in the single-camera layout: drag pans the zoomed image and a double tap turns zoom
     * off. Disabling restores the defaults.
     */
    fun setDigitalZoomFunction(enabled: Boolean) {
        if (layoutType == LAYOUT_1X1) {
            touchScreen.apply {
                if (enabled) {
                    singleTapMode = TouchScreen.SingleTapMode.OSD_TOGGLE
                    doubleTapMode = TouchScreen.DoubleTapMode.ZOOM_OFF
                    longTapMode = TouchScreen.LongTapMode.DISABLED
                    dragMode = TouchScreen.DragMode.IMAGE_MOVE
                    scaleMode = TouchScreen.ScaleMode.DIGITAL_ZOOM
                } else {
                    resetTouchModes()
                }
            }
        }
    }

    /**
     * PiP drawing in the GL screen follows OSD visibility.
     */
    fun setOSD(showOSD: Boolean) {
        osdScreen.setOSD(showOSD)
        glScreen.setPiPEnable(showOSD)
    }

    /** Draws the latest frame of this channel and camera. */
    fun setGlOffset(x: Int, y: Int) {
        glScreen.queueDraw(x, y)
    }

    /**
     * Each displayed camera takes every status with a matching camera field, and statuses for
     * cameras not on screen are skipped. The icon is PTZ when the bitmask allows PTZ and NONE
     * otherwise, never FISHEYE.
     */
    fun applyCameraStatus(statusList: ArrayList<RpStruct.CameraStatus>) {
        for ((i, camId) in cameraIds.withIndex()) {
            for (status in statusList) {
                if (status.camera == camId) {
                    setCameraTitle(camId, status.description)
                    updateCameraState(camId, status.state)
                    setOsdIcon(camId, if(RpCalcHelper.isPTZEnabled(status.ptzFunctionBitmask)) OsdMode.PTZ else OsdMode.NONE)
                }
            }
        }
    }

    /**
     * The OSD is hidden while the GL rects and cell states are recomputed, and it is shown again
     * only if it was visible before. The 200 ms delay when refreshGl is true gives the GL view
     * time to take its new size after a relayout.
     */
    fun refreshOsd(refreshGl: Boolean) {
        val wasShown = osdScreen.osdVisible
        if (wasShown) {
            osdScreen.setOSD(false)
        }
        uiHandler.postDelayed({
            refreshGlScreen()
            val readyGl = glScreen.fitToScreen
            for (camId in cameraIds) {
                osdScreen.refreshState(camId, cameraIds.indexOf(camId), readyGl)
            }
            if (wasShown) {
                osdScreen.setOSD(true)
            }
        }, if(refreshGl) 200L else 0L)
    }

    /**
     * Runs at once on the calling thread, unlike refreshOsd, and never hides the OSD.
     */
    fun refreshGl() {
        val readyGl = glScreen.fitToScreen
        for (camId in cameraIds) {
            osdScreen.refreshState(camId, cameraIds.indexOf(camId), readyGl)
        }
        // The OSD state is read before the GL screen is refreshed.
        refreshGlScreen()
    }

    /**
     * Hides the view-wide message and clears its text; showInfo sets it back.
     */
    fun hideOsdInfo() {
        osdScreen.apply {
            messageView.visibility = View.GONE
            messageView.text = ""
        }
    }

    /**
     * screenIndex is matched against camera ids, so stats for cameras not on screen are ignored.
     * Example text: "recv: 300 (30/s)" and then "drop:2 (1/s)".
     */
    fun showFrameStats(frameStats: List<RawFrameInfo>) {
        frameStats.forEach {
            if (cameraIds.contains(it.screenIndex)) {
                val cameraIndex = cameraIds.indexOf(it.screenIndex)
                osdScreen.getChildAt(cameraIndex).let { osd ->
                    osd.findViewById<AppCompatTextView>(ViewIds.osdFrameInfo).visibility = View.VISIBLE
                    osd.findViewById<AppCompatTextView>(ViewIds.osdFrameInfo).text = 
                        "recv: " + it.totalReceived + " (" + it.secReceived + "/s)\n" +
                        "drop:" + it.totalDropped + " (" + it.secDropped + "/s)"
                }
            }
        }
    }

    /**
     * Counts the cells that hold a camera on this page. A 2x2 page holds 4, and on the last page
     * the unused slots are removed: with pageCount 3 and totalCount 10 that is 4 - (12 - 10) = 2.
     * The count is capped at the number of OSD children.
     */
    fun showProgress(page: LayoutPage) {
        val layoutType = page.liveLayout
        var camCount = layoutType.size * layoutType.size
        if (page.pageIndex == page.pageCount - 1)   // last page
            camCount -= page.pageCount * camCount - page.totalCount

        with(osdScreen) {
            if (camCount >= childCount) {
                camCount = childCount
            }
            for (i in 0 until camCount) {
                getChildAt(i)?.let { osd ->
                    osd.findViewById<ProgressBar>(ViewIds.osdProgressBar)?.let { progress ->
                        progress.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * A camera that is not on screen is ignored.
     */
    fun hideProgress(cameraId: Int) {
        var cameraIndex = cameraIds.indexOf(cameraId)
        if (cameraIds.contains(cameraId)) {
            osdScreen.getChildAt(cameraIndex)?.let { osd ->
                osd.findViewById<ProgressBar>(ViewIds.osdProgressBar)?.let { progress ->
                    progress.visibility = View.GONE
                }
            }
        }
    }

    fun hideAllProgress() {
        with(osdScreen) {
            var count = childCount
            for (i in 0 until count) {
                getChildAt(i)?.let { osd ->
                    osd.findViewById<ProgressBar>(ViewIds.osdProgressBar)?.let { progress ->
                        progress.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Reads the title back from the camera's OSD cell, and returns an empty string for a camera
     * that is not on screen.
     */
    fun getCameraTitle(cameraId: Int): String {
        if (cameraIds.contains(cameraId)) {
            val cameraIndex = cameraIds.indexOf(cameraId)
            return osdScreen.getChildAt(cameraIndex).findViewById<AppCompatTextView>(ViewIds.osdCameraTitle).text.toString()
        }
        return ""
    }

    fun setOsdMessage(cameraId: Int, msg: String) {
        if (cameraIds.contains(cameraId)) {
            val cameraIndex = cameraIds.indexOf(cameraId)
            osdScreen.getChildAt(cameraIndex).findViewById<AppCompatTextView>(ViewIds.osdMessage).text = msg
        }
    }

    /**
     * The format follows the OSD grid size: time only for 1x1 and 2x2, date and time for larger
     * grids.
     */
    fun setOsdTime(cameraId: Int, time: RpStruct.DateTime) {
        if (cameraIds.contains(cameraId)) {
            val cameraIndex = cameraIds.indexOf(cameraId)
            osdScreen.getChildAt(cameraIndex).findViewById<AppCompatTextView>(ViewIds.osdCameraTime).apply {
                text = when (osdScreen.layoutType) {
                    GridSize.LAYOUT_1X1, GridSize.LAYOUT_2X2 -> ChannelNames.formatTimeOnly(time)
                    else -> ChannelNames.formatDateTime(time)
                }
            }
        }
    }

    /**
     * The PTZ and FISHEYE icons are set and tinted in any case, but they become visible only when
     * the OSD is currently shown. If the OSD is hidden, their visibility is left as it was.
     */
    fun setOsdIcon(cameraId: Int, osdMode: OsdMode) {
        if (cameraIds.contains(cameraId)) {
            val cameraIndex = cameraIds.indexOf(cameraId)
            osdScreen.getChildAt(cameraIndex).let { osd ->
                when(osdMode) {
                    OsdMode.NONE -> {
                        osd.findViewById<AppCompatImageView>(ViewIds.osdCameraOption).let {
                            it.setImageDrawable(null)
                            it.visibility = View.GONE
                        }
                    }
                    OsdMode.PTZ -> {
                        osd.findViewById<AppCompatImageView>(ViewIds.osdCameraOption).apply {
                            setImageDrawable(ContextCompat.getDrawable(osdScreen.context, R.drawable.ic_02_osd_ptz))
                            setColorFilter(SiteIconHelper.resolveThemeAttr(osdScreen.context, R.attr.RC_main))
                            if (osdScreen.osdVisible)
                                visibility = View.VISIBLE
                        }
                    }
                    OsdMode.FISHEYE -> {
                        osd.findViewById<AppCompatImageView>(ViewIds.osdCameraOption).apply {
                            setImageDrawable(ContextCompat.getDrawable(osdScreen.context, R.drawable.ic_02_osd_fish))
                            setColorFilter(SiteIconHelper.resolveThemeAttr(osdScreen.context, R.attr.RC_main))
                            if (osdScreen.osdVisible)
                                visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * The message is chosen by the enum's ordinal, so ordinals 1 to 4 give the lens, focus,
     * PTZ-reset and auto-focus texts. Any other ordinal clears the message, which makes this
     * depend on the enum's declaration order.
     */
    fun setOsdInfo(cameraId: Int, info: RpType.OsdInfoType) {
        if (cameraIds.contains(cameraId)) {
            val msg = when(info.ordinal) {
                1 -> { App.instance.getString(R.string.RS_OSD_INFO_LENS_RESET) }
                2 -> { App.instance.getString(R.string.RS_OSD_INFO_FOCUS_RESET) }
                3 -> { App.instance.getString(R.string.RS_OSD_INFO_PTZ_RESET)  }
                4 -> { App.instance.getString(R.string.RS_OSD_INFO_AUTO_FOCUS) }
                else -> ""
            }
            val cameraIndex = cameraIds.indexOf(cameraId)
            osdScreen.getChildAt(cameraIndex).findViewById<AppCompatTextView>(ViewIds.osdMessage).text = msg
        }
    }

    fun showInfo(info: String) {
        osdScreen.apply {
            messageView.visibility = View.VISIBLE
            messageView.text = info
        }
    }

    /**
     * An empty title is replaced by a name built from the camera id.
     */
    fun setCameraTitle(cameraId: Int, title: String) {
        if (cameraIds.contains(cameraId)) {
            val cameraIndex = cameraIds.indexOf(cameraId)
            osdScreen.setCameraTitle(
                cameraIndex,
                if (title.isEmpty()) ChannelNames.cameraName(context, cameraId) else title
            )
        }
    }

    /**
     * A null state is passed on to the OSD unchanged; a camera that is not on screen is ignored.
     */
    fun updateCameraState(cameraId: Int, state: RpType.CameraState?) {
        if (cameraIds.contains(cameraId)) {
            val cameraIndex = cameraIds.indexOf(cameraId)
            osdScreen.updateCameraState(cameraIndex, state)
        }
    }

    /**
     * The same flag that refreshes pass to the OSD as readyGl.
     */
    fun isGlReady() = glScreen.fitToScreen

    /** Switches between the video's ratio and filling the cells; true when the cells are filled. */
    fun toggleAspectRatio(): Boolean {
        // The OSD is refreshed right away so the overlays follow the new cell rects.
        val fit = glScreen.toggleAspectRatio()
        refreshOsd(false)
        return fit
    }

    /**
     * Keeps only the size of the layout GridLayout2 picks for the camera count, which is what the
     * LAYOUT_1X1 checks compare against.
     */
    private fun updateLayoutType() {
        val type = GridLayout2.layoutForCount(cameraIds.size)
        layoutType = type.size
    }

    fun isOsdShown() = osdScreen.osdVisible

    /**
     * In landscape the OSD is left unchanged. PiP is still synced, and the current visibility is
     * returned.
     */
    fun toggleOsd() : Boolean {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            osdScreen.setOSD(!osdScreen.osdVisible)
        }

        val nowShown = osdScreen.osdVisible
        glScreen.setPiPEnable(nowShown)
        return nowShown
    }

    /**
     * True only while drag mode is page swipe, which the mode setters above can replace.
     */
    fun isPageSwipeMode() = touchScreen.dragMode == TouchScreen.DragMode.PAGE_SWIPE

    /**
     * Registered after a rotation. Each global layout pass posts a LayoutAdjuster 100 ms later, so
     * the GL view is resized only after the new layout exists.
     */
    class LayoutChangeListener(val view: MultiCameraView) : ViewTreeObserver.OnGlobalLayoutListener {
        class LayoutAdjuster(val listener: LayoutChangeListener) : Runnable {
            /**
             * Resets the GL view to fill this view and makes it recompute for the current size. It
             * then refreshes GL and OSD with the 200 ms delay, brings the touch layer to the front
             * so it keeps receiving touches, and unregisters the listener so the adjustment does
             * not repeat on later layouts.
             */
            override fun run() {
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                    gravity = Gravity.CENTER
                    listener.view.glScreen.layoutParams = this
                }

                // refresh GLSurfaceView
                listener.view.glScreen.onLayoutChange(listener.view.glScreen, 0, 0, listener.view.width, listener.view.height, 0, 0, 0, 0)
                listener.view.refreshOsd(true)

                listener.view.touchScreen.bringToFront() // refocus
                listener.view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
            }
        }

        override fun onGlobalLayout() {
            view.uiHandler.postDelayed(LayoutAdjuster(this), 100)
        }
    }

    /**
     * Only a change of orientation starts the relayout. The listener waits for the next layout
     * pass before sizes are read.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation
            viewTreeObserver.addOnGlobalLayoutListener(LayoutChangeListener(this))
        }
    }
}
