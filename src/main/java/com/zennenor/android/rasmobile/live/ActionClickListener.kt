/*
 * Routes a click on one of three live-screen buttons to an action chosen by the kind given at
 * construction, and does nothing unless the clicked view is visible. Kinds 0 and 1 cast target to
 * LiveActivity and call one method. Kind 2 casts it to BaseActivity and opens or closes the PTZ
 * button set for the channel shown in single layout. On opening, each PTZ control is shown only if
 * the camera's function bitmask or ABF check allows it. In both cases the screen's touch modes are
 * then set from that same bitmask.
 */
package com.zennenor.android.rasmobile.live

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.resource.ids.ViewIds
import app.screen.CameraScreen
import app.session.ConnectionSession
import app.ui.animation.BaseActivity
import app.site.ui.SiteIconHelper
import com.zennenor.android.inexmobileplus.R
import com.zennenor.android.redx.control.RjControlWatch
import com.zennenor.android.redx.rp.RpStruct
import com.zennenor.android.redx.rp.RpType
import com.zennenor.android.redx.util.RpCalcHelper

// kind selects the handled button: 0 audio, 1 alarm out, 2 PTZ
class ActionClickListener(val kind: Int,
                          val target: Any) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                // The click is ignored unless the view is VISIBLE; view must be non-null here,
                // since !! throws on null.
                if (view!!.visibility == View.VISIBLE) {
                    (target as LiveActivity).toggleAudioFromMenu()
                }
            }
            1 -> {
                if (view!!.visibility == View.VISIBLE) {
                    (target as LiveActivity).showAlarmOutDialog()
                }
            }
            2 -> {
                if (view!!.visibility == View.VISIBLE) {
                    val screen = target as BaseActivity
                    // Looks up the channel set at the current layout's single-channel index; a
                    // null entry makes the click have no effect.
                    val info = screen.channelSets[screen.layoutState.singleChannelIndex()] as RpStruct.ChannelSet?
                    if (info != null) {
                        val statusData = RjControlWatch.getInstance().cameraStatus(info.channel, info.camera)
                        // The ABF check comes from the control watch per channel and camera,
                        // separate from the bitmask in statusData.
                        val isPtzAbf = RjControlWatch.getInstance().isPTZAbf(info.channel, info.camera)

                        var needActivate = false
                        // GONE means the set is closed, so this click opens it; VISIBLE or
                        // INVISIBLE leads to the closing branch instead.
                        if (screen.findCachedView(ViewIds.screenPTZButtonSet).visibility == View.GONE) {
                            screen.findCachedView(ViewIds.screenPTZButtonSet).visibility = View.VISIBLE
                            (screen.findCachedView(ViewIds.screenPTZButton) as AppCompatImageView)
                                .setColorFilter(SiteIconHelper.resolveThemeAttr(screen, R.attr.RC_main))
                            // hidePtzButtons runs before the checks below, and those checks only
                            // ever set views to VISIBLE.
                            screen.hidePtzButtons()
                            // Each capability test reads the same ptzFunctionBitmask. For example,
                            // a mask with zoom but not pan-tilt shows the zoom buttons and leaves
                            // the arrow hidden.
                            if (RpCalcHelper.isPanTiltEnabled(statusData.ptzFunctionBitmask)) {
                                screen.findCachedView(ViewIds.screenPTZArrow).visibility = View.VISIBLE
                            }
                            if (RpCalcHelper.isAutoFocusable(statusData.ptzFunctionBitmask)) {
                                screen.findCachedView(ViewIds.screenPTZOnePush).visibility = View.VISIBLE
                            }
                            if (isPtzAbf) {
                                screen.findCachedView(ViewIds.screenPTZLensReset).visibility = View.VISIBLE
                            }
                            // Focus out and in are shown or left hidden together, as are the iris
                            // and zoom pairs below.
                            if (RpCalcHelper.isFocusable(statusData.ptzFunctionBitmask)) {
                                screen.findCachedView(ViewIds.screenPTZFocusOut).visibility = View.VISIBLE
                                screen.findCachedView(ViewIds.screenPTZFocusIn).visibility = View.VISIBLE
                            }
                            if (RpCalcHelper.isIrisEnabled(statusData.ptzFunctionBitmask)) {
                                screen.findCachedView(ViewIds.screenPTZIrisOut).visibility = View.VISIBLE
                                screen.findCachedView(ViewIds.screenPTZIrisIn).visibility = View.VISIBLE
                            }
                            if (RpCalcHelper.isPresetEnabled(statusData.ptzFunctionBitmask)) {
                                screen.findCachedView(ViewIds.screenPTZPreset).visibility = View.VISIBLE
                            }
                            if (RpCalcHelper.isZoomable(statusData.ptzFunctionBitmask)) {
                                screen.findCachedView(ViewIds.screenPTZZoomOut).visibility = View.VISIBLE
                                screen.findCachedView(ViewIds.screenPTZZoomIn).visibility = View.VISIBLE
                            }
                            screen.setSofVisibility(false, CameraScreen.SofType.SOF_TYPE_PTZ)
                            // needActivate stays false in the closing branch, so touch modes are
                            // then applied as inactive.
                            needActivate = true
                        } else {
                            (screen.findCachedView(ViewIds.screenPTZButton) as AppCompatImageView)
                                .setColorFilter(SiteIconHelper.resolveThemeAttr(screen, R.attr.RC_white))
                            // On closing, the PTZ icon goes back to the white theme colour before
                            // the controls are hidden.
                            screen.hidePtzControls()
                        }
                        val mask = statusData.ptzFunctionBitmask
                        // Velocity move needs its bitmask bit and also either remote support for
                        // PTZ velocity move on this channel or a streaming service. A set bit with
                        // neither of these gives false.
                        val velocityOn = RpCalcHelper.isVelocityMove(mask)
                            && (RjControlWatch.getInstance().isSupport(info.channel, RpType.RemoteSupport.REMOTE_SUPPORT_PTZ_VELOCITY_MOVE)
                                || ConnectionSession.hasStreamingService())
                        // Runs after both opening and closing. The pan-tilt and zoom flags come
                        // from the mask whatever needActivate is.
                        screen.screenView!!.applyTouchModes(
                            needActivate,
                            RpCalcHelper.isPanTiltEnabled(mask),
                            RpCalcHelper.isZoomable(mask),
                            velocityOn
                        )
                    }
                }
            }
            else -> throw NullPointerException()
        }
    }
}
