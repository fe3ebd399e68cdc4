/*
 * Shows one row per alarm device, with a title and On and Off buttons, and sends the matching
 * command to RjControlWatch for the adapter's watchId. Each button's touch listener does three
 * things: it paints a pressed colour on down or move, restores the normal colours on up or cancel,
 * and sends a command only when the finger lifts inside the button. A row whose alarmId is -1
 * drives the beep through setBeepControl, and every other row goes through setAlarmOut.
 */
package app.control

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatTextView
import app.resource.ids.ViewIds
import app.site.ui.SiteIconHelper
import com.google.android.material.button.MaterialButton
import com.zennenor.android.inexmobileplus.R
import com.zennenor.android.redx.control.RjControlWatch
import com.zennenor.android.redx.rp.RpStruct

class AlarmOutAdapter(context: Context, private var watchId: Int, private var guid: String, var items: ArrayList<RpStruct.AlarmDevice>) : ArrayAdapter<RpStruct.AlarmDevice>(context, R.layout.layout_item_alarmout,
    items
){
    /**
     * Picks the overload by the device's own guidString: if it is empty, the device is addressed
     * by alarmId, otherwise by that guid. bSet true means On and false means Off.
     */
    private fun setAlarmOut(alarmout: RpStruct.AlarmDevice, bSet: Boolean) {
        if(alarmout.guidString.isEmpty()) {
            RjControlWatch.getInstance().setAlarmOut(watchId, alarmout.alarmId, bSet)
        } else {
            RjControlWatch.getInstance().setAlarmOut(watchId, alarmout.guidString, bSet)
        }
    }

    /**
     * Uses the adapter's guid, not the row's, so every beep row in this adapter targets that one
     * guid, or only the watchId when the guid is empty.
     */
    private fun setBeepControl(bOn: Boolean) {
        if (guid.isEmpty()) {
            RjControlWatch.getInstance().setBeepControl(watchId, bOn)
        } else {
            RjControlWatch.getInstance().setBeepControl(watchId, guid, bOn)
        }
    }

    /** A finger lifted over the button, as a click ends. */
    private fun isReleasedOn(button: View, event: MotionEvent) =
        event.action == MotionEvent.ACTION_UP && event.x >= 0 && event.x < button.width && event.y >= 0 && event.y < button.height

    @SuppressLint("ClickableViewAccessibility")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses a recycled row when one is given. Inflating with the parent but without attaching
        // gives the row proper layout params while leaving the list to add it.
        val view = convertView ?: (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.layout_item_alarmout, parent, false)

        val item = items[position]

        view.findViewById<AppCompatTextView>(ViewIds.alarmOutTitle).text = item.name

        // Returning true consumes every event, so the button's own click handling never runs and
        // isReleasedOn stands in for it. Setting the listener again on each call replaces the one
        // left on a recycled row, so it always captures the current item.
        view.findViewById<MaterialButton>(ViewIds.alarmOutOnButton).setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
                view.findViewById<MaterialButton>(ViewIds.alarmOutOnButton).setTextColor(SiteIconHelper.resolveThemeAttr(context, R.attr.RC_white))
                view.findViewById<MaterialButton>(ViewIds.alarmOutOnButton).setBackgroundColor(SiteIconHelper.resolveThemeAttr(context, R.attr.RC_main))
            }

            // CANCEL, or a finger lifted off the button, restores the normal colours but sends
            // nothing; only a finished press on the button counts as a click.
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                view.findViewById<MaterialButton>(ViewIds.alarmOutOnButton).setTextColor(Color.BLACK)
                view.findViewById<MaterialButton>(ViewIds.alarmOutOnButton).setBackgroundColor(SiteIconHelper.resolveThemeAttr(context, R.attr.RC_btn))

                // Coordinates are relative to the button: with a width of 120, an up at x 130
                // restores the colours but sends nothing.
                if (isReleasedOn(v, event)) {
                    // Click the On button
                    if (item.alarmId == -1) setBeepControl(true) else setAlarmOut(item, true)
                }
            }

            true
        }

        view.findViewById<MaterialButton>(ViewIds.alarmOutOffButton).setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
                view.findViewById<MaterialButton>(ViewIds.alarmOutOffButton).setTextColor(SiteIconHelper.resolveThemeAttr(context, R.attr.RC_white))
                view.findViewById<MaterialButton>(ViewIds.alarmOutOffButton).setBackgroundColor(SiteIconHelper.resolveThemeAttr(context, R.attr.RC_main))
            }

            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                view.findViewById<MaterialButton>(ViewIds.alarmOutOffButton).setTextColor(Color.BLACK)
                view.findViewById<MaterialButton>(ViewIds.alarmOutOffButton).setBackgroundColor(SiteIconHelper.resolveThemeAttr(context, R.attr.RC_btn))

                if (isReleasedOn(v, event)) {
                    // Click the Off button
                    if (item.alarmId == -1) setBeepControl(false) else setAlarmOut(item, false)
                }
            }

            true
        }

        return view
    }
}
