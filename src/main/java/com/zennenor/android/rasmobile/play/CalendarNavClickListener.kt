/*
 * Click handler that pages the MaterialCalendarView found under ViewIds.customizedCalendar inside
 * the eventTarget view, back or forward one page depending on eventType. Any other eventType does
 * nothing, and a target that is not a View throws ClassCastException.
 */
package com.zennenor.android.rasmobile.play

import android.view.View
import app.resource.ids.ViewIds
import com.prolificinteractive.materialcalendarview.MaterialCalendarView

class CalendarNavClickListener(
    private val eventType: Int,
    private val eventTarget: Any
) : View.OnClickListener {

    class Type {
        companion object {
            const val PREVIOUS_MONTH = 0
            const val NEXT_MONTH = 1
        }
    }

    override fun onClick(v: View) {
        when (eventType) {
            Type.PREVIOUS_MONTH -> {
                (eventTarget as View).findViewById<MaterialCalendarView>(ViewIds.customizedCalendar).goToPrevious()
            }

            Type.NEXT_MONTH -> {
                (eventTarget as View).findViewById<MaterialCalendarView>(ViewIds.customizedCalendar).goToNext()
            }
        }
    }
}
