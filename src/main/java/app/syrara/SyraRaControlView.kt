/*
 * Builds a full-size control panel inside the given group and connects its buttons to
 * SyraRaController, reporting progress through SyraRaControlListener. The toggle button reads the
 * cached status for SyraRaStatusCache.lastStatusId and either asks for the status, when it is
 * unknown, or sends STOP when the guard is on and START otherwise. Command results return through
 * onCommandResult, which shows a toast or a door-open dialog and then redraws the text from the
 * cache. The button handlers call onRefresh before sending a request, and every reply path calls
 * onComplete on the main scope. Tapping the background hides the panel and resets the target id.
 */
package app.syrara

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.resource.ids.ViewIds
import app.site.ui.ChannelNames
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zennenor.android.inexmobileplus.R
import com.zennenor.android.redx.rp.RpType
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The view passes itself to sendCommand, so results for both toggle and forced-start commands come
 * back into onCommandResult.
 */
class SyraRaControlView(val context: Context, group: ViewGroup, val listener: SyraRaControlListener) : SyraRaController.CommandListener {

    interface SyraRaControlListener {
        fun onRefresh()
        fun onComplete()
        fun onClose()
    }

    var enabled = false
    val view: View
    /**
     * Controller callbacks are posted through this main-thread scope before they touch views or
     * show toasts and dialogs; SyraRaStatusListener launches on it too.
     */
    val scope = MainScope()

    init {
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The layout is inflated without attaching, so the LinearLayout params can be set before
        // addView adds it to the group.
        view = inflater.inflate(R.layout.layout_view_syrara_control, group,false)
        view.layoutParams = params
        group.addView(view)

        val layout = view.findViewById<ConstraintLayout>(ViewIds.syraRaControlLayout)
        layout.setOnClickListener { closeControl() }

        val modeToggleButton = view.findViewById<MaterialButton>(ViewIds.syraRaModeToggleButton)
        modeToggleButton.setOnClickListener {
            listener.onRefresh()

            // The target device is the site the panel was opened for (MainActivity.showSyraRa);
            // closeControl resets this to -1.
            val deviceId = SyraRaStatusCache.lastStatusId
            var status = SyraRaStatusCache.getStatus(deviceId)

            // Status not known yet: query it instead of sending a command
            if (status == RpType.SyraRaStatus.SELF_GUARD_STATUS_UNKNOWN) {
                SyraRaController.checkStatus(deviceId, object: SyraRaController.StatusListener {
                    override fun onStatusResult(deviceId: Int, success: Boolean, status: RpType.SyraRaStatus) {
                        scope.launch {
                            updateStatusText(status)
                            listener.onComplete()
                        }
                    }
                })
                return@setOnClickListener
            }

            // Every known status other than GUARD_ON, for example GUARD_OFF, leads to START.
            val command = if (status == RpType.SyraRaStatus.SELF_GUARD_STATUS_GUARD_ON) {
                RpType.SyraRaCommand.SELF_GUARD_COMMAND_STOP
            } else {
                RpType.SyraRaCommand.SELF_GUARD_COMMAND_START
            }
            SyraRaController.sendCommand(deviceId, command, this)
        }

        val sirenOffButton = view.findViewById<MaterialButton>(ViewIds.syraRaControlSirenOffButton)
        sirenOffButton.setOnClickListener(SirenOffClickListener())
    }

    fun closeControl() {
        enabled = false
        SyraRaStatusCache.lastStatusId = -1
        view.visibility = View.GONE
        listener.onClose()
    }

    fun updateStatusText(status: RpType.SyraRaStatus) {
        // Any status other than OFF and ON, including unknown, shows the refresh label. This
        // matches the toggle handler, which asks for the status instead of sending a command while
        // it is unknown.
        val (modeToggleText, statusText) = when (status) {
            RpType.SyraRaStatus.SELF_GUARD_STATUS_GUARD_OFF -> {
                Pair(context.getString(R.string.RS_IOT_SELF_GUARD_START), context.getString(R.string.RS_IOT_SELF_GUARD_STATUS_OFF))
            }
            RpType.SyraRaStatus.SELF_GUARD_STATUS_GUARD_ON -> {
                Pair(context.getString(R.string.RS_IOT_SELF_GUARD_STOP), context.getString(R.string.RS_IOT_SELF_GUARD_STATUS_ON))
            }
            else -> {
                Pair(context.getString(R.string.RS_REFRESH), context.getString(R.string.RS_IOT_SELF_GUARD_STATUS_UNKNOWN))
            }
        }

        val modeToggleButton = view.findViewById<MaterialButton>(ViewIds.syraRaModeToggleButton)
        modeToggleButton.text = modeToggleText

        val statusTextView = view.findViewById<AppCompatTextView>(ViewIds.syraRaStatusText)
        statusTextView.text = statusText
    }

    override fun onCommandResult(deviceId: Int, command: RpType.SyraRaCommand, result: RpType.SyraRaResult) {
        when (result) {
            RpType.SyraRaResult.SELF_GUARD_RESULT_SUCCESS -> {
                scope.launch {
                    val message = ChannelNames.getMessage(command, result)
                    // A blank message for this command and result shows no toast.
                    if(message.isNotBlank())
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                }
            }
            RpType.SyraRaResult.SELF_GUARD_RESULT_FAIL_DOOR_OPEN -> {
                scope.launch {
                    val builder = MaterialAlertDialogBuilder(context)
                    builder.setTitle(R.string.RS_IOT_SELF_GUARD_START_FAIL_DOOR_OPEN)
                    builder.setMessage(R.string.RS_IOT_SELF_GUARD_START_FAIL_DOOR_OPEN_DESCRIPTION)
                    // OK sends FORCED_START for the same device, and its result comes back into
                    // this method.
                    builder.setPositiveButton(R.string.RS_OK, ForcedStartClickListener(deviceId))
                    builder.setNegativeButton(R.string.RS_CANCEL, CancelClickListener)
                    builder.show()
                }
            }
            else -> {
                scope.launch {
                    // For a result whose number is 5, the toast shows the fail string followed by
                    // " (5)".
                    Toast.makeText(context, String.format("%s (%d)", context.getString(R.string.RS_FAIL), result.number), Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }

        // This runs after every branch, and its launch is queued after the branch's own, so the
        // text refresh and onComplete follow the toast or dialog. The text comes from the cache
        // rather than from the result.
        scope.launch {
            val status = SyraRaStatusCache.getStatus(deviceId)
            updateStatusText(status)
            listener.onComplete()
        }
    }

    private inner class ForcedStartClickListener(val id: Int): DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            listener.onRefresh()
            SyraRaController.sendCommand(id, RpType.SyraRaCommand.SELF_GUARD_COMMAND_FORCED_START, this@SyraRaControlView)
        }
    }

    private object CancelClickListener: DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {

        }
    }

    private inner class SirenOffClickListener: View.OnClickListener {
        override fun onClick(v: View?) {
            listener.onRefresh()
            // The id is read at click time; once closeControl has run, it is -1.
            val deviceId = SyraRaStatusCache.lastStatusId
            SyraRaController.connect(deviceId, SyraRaController.ControlType.CONTROL_TYPE_SIREN_OFF, SirenOffResultListener())
        }

        private inner class SirenOffResultListener: SyraRaController.SirenListener {
            override fun onSirenResult(deviceId: Int, success: Boolean) {
                // The success flag is not used; completion is signalled either way.
                scope.launch {
                    listener.onComplete()
                }
            }

        }
    }
}
