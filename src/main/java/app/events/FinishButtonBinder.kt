/*
 * Attaches a click handler to the tv_finish view of a custom picker layout. A click has the
 * activity's datePicker return its data and then dismiss, so datePicker must be set by then.
 */
package app.events

import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.listener.CustomListener
import com.zennenor.android.inexmobileplus.R
import com.zennenor.android.rasmobile.play.EventSearchActivity

class FinishButtonBinder(val activity: EventSearchActivity) : CustomListener {
    override fun customLayout(view: View) {
        view.findViewById<TextView>(R.id.tv_finish).setOnClickListener {
            with(activity) {
                datePicker!!.returnData()
                datePicker!!.dismiss()
            }
        }
    }
}
