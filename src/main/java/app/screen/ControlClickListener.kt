/*
 * Sends taps from the camera screen's controls to BaseActivity actions, picking the action by the
 * kind code fixed at construction. Most codes forward straight to one BaseActivity method, and
 * codes 7, 8 and 9 act only while the tapped view is visible. Code 8 builds a page picker: it
 * reads the screen's layoutState and the camera statuses from RjControlWatch, turns each page into
 * one text label, and shows the labels in a MaterialAlertDialog whose taps go to
 * LayoutClickListener.
 */
package app.screen

import app.site.ui.GridLayout2
import app.ui.animation.BaseActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zennenor.android.inexmobileplus.R
import com.zennenor.android.redx.control.RjControlWatch
import com.zennenor.android.redx.rp.RpStruct
import com.zennenor.android.redx.rp.RpType

/**
 * Routes clicks by kind code 0–9 to the camera screen held in target, so one listener class serves
 * many buttons. An unknown kind throws NullPointerException, so any new code needs its own branch.
 */
class ControlClickListener(
    private val kind: Int,
    private val target: Any?,
) : android.view.View.OnClickListener {
    override fun onClick(view: android.view.View?) {
        when (kind) {
            0 -> (target as BaseActivity).sendPtzCommand(
                RpType.PtzCommand.PTZ_COMMAND_FOCUS_ONEPUSH,
                0
            )
            1 -> (target as BaseActivity).sendPtzCommand(
                RpType.PtzCommand.PTZ_COMMAND_LENS_RESET,
                0
            )
            2 -> (target as BaseActivity).onStreamStart()
            3 -> (target as BaseActivity).togglePtzArrow()
            4 -> (target as BaseActivity).handleButtonClick()
            5 -> (target as BaseActivity).updatePlaybackState()
            // The view is force-unwrapped, so this code needs the click to supply a non-null view.
            6 -> (target as BaseActivity).openEtcMenu(view!!)
            7 -> if (view!!.visibility == android.view.View.VISIBLE) (target as BaseActivity).applyLayoutState()
            8 -> {
                if (view!!.visibility == android.view.View.VISIBLE) {
                    val screen = target as BaseActivity
                    val state = screen.layoutState
                    val liveLayout = state.liveLayout
                    // size * size is the number of cells the layout shows at once; for a 2x2
                    // layout that is 4, so with totalCount 6 the picker opens, and with 4 or fewer
                    // cameras nothing happens.
                    val size = liveLayout.size
                    // 한 화면에 모든 카메라가 들어가지 않을 때만 카메라 선택 목록을 띄운다.
                    if (size * size < state.totalCount) {
                        // The 1x1 layout asks for a single camera, and every other layout asks for
                        // a group of cameras.
                        val dialogTitle = if (liveLayout == GridLayout2.GridSize.LAYOUT_1X1) {
                            R.string.RS_SELECT_A_CAMERA
                        } else {
                            R.string.RS_SELECT_CAMERAS
                        }
                        val layouts = ArrayList<String>()
                        // One label is added per page in order, so the position tapped in the
                        // dialog equals page index i.
                        val pageCount = screen.layoutState.pageCount
                        for (i in 0 until pageCount) {
                            // Statuses are fetched again on each pass; in the 1x1 live case page i
                            // maps directly to connection i.
                            val connections: ArrayList<RpStruct.CameraStatus> =
                                RjControlWatch.getInstance().cameraStatuses()
                            val currentState = screen.layoutState
                            var item: String
                            if (currentState.liveLayout == GridLayout2.GridSize.LAYOUT_1X1) {
                                val screenType = screen.screenType
                                if (screenType == BaseActivity.ScreenType.SCREEN_TYPE_LIVE) {
                                    // Pages past the known connections get an empty label here,
                                    // which the numbered fallback below then replaces.
                                    if (connections.size > i) {
                                        var description = connections[i].description.toString()
                                        // An inactive camera gets the inactive suffix, a COVERT1
                                        // camera gets the covert suffix, and any other state shows
                                        // the bare description.
                                        if (connections[i].state == RpType.CameraState.CAMERA_STATE_INACTIVE) {
                                            item = description + " (" + screen.getString(R.string.RS_INACTIVE) + ")"
                                        } else {
                                            if (connections[i].state == RpType.CameraState.CAMERA_STATE_COVERT1) {
                                                description = description + " (" + screen.getString(R.string.RS_COVERT) + ")"
                                            }
                                            item = description
                                        }
                                    } else {
                                        item = ""
                                    }
                                } else if (screenType == BaseActivity.ScreenType.SCREEN_TYPE_PLAY) {
                                    // In playback the label comes from cameraNames at the page
                                    // index, or is empty if that lookup gives null.
                                    item = screen.cameraNames.get(i) ?: ""
                                } else {
                                    item = ""
                                }

                                // 커넥션 설명이 없을 경우 채널 이름으로 설정한다.
                                if (item.length == 0) {
                                    // Fallback numbers are 1-based, so page 0 reads as camera 1.
                                    item = screen.getString(R.string.RS_CAMERA) + " " + (i + 1)
                                }
                            } else {
                                // 매트릭스 일경우 카메라 번호 표시
                                val channels = currentState.indicesForPage(i)
                                // The range runs from the first index plus one to the last index
                                // plus one, capped at totalCount; for example, indices 4..7 with
                                // totalCount 6 give camera 5 ~ 6. An empty index list would throw
                                // here.
                                var last = channels[channels.size - 1] + 1
                                val totalCount = screen.layoutState.totalCount
                                if (last > totalCount) {
                                    last = totalCount
                                }
                                item = screen.getString(R.string.RS_CAMERA) + " " + (channels[0] + 1) + " ~ " + last
                            }
                            layouts.add(item)
                        }
                        // The dialog is built only after every page has a label.
                        MaterialAlertDialogBuilder(screen)
                            .setTitle(dialogTitle)
                            .setItems(layouts.toTypedArray(), LayoutClickListener(screen))
                            .show()
                    }
                }
            }
            9 -> if (view!!.visibility == android.view.View.VISIBLE) (target as BaseActivity).togglePtzPanel()
            else -> throw NullPointerException()
        }
    }
}
