/*
 * Click handler for the go-to screen. eventType picks the action, and eventTarget must be the
 * GotoActivity, cast on each click. CLOSE finishes with RESULT_OK, and the day types shift
 * selectedDate by one day and then request that day's hours. GO_TO_PLAYBACK merges selectedDate
 * and selectedTime into one DateTime, sends it through requestMoveToEx and finishes with
 * RESULT_OK.
 */
package com.zennenor.android.rasmobile.play

import android.app.Activity
import android.view.View
import com.zennenor.android.redx.control.RjControlSearch
import com.zennenor.android.redx.rp.RpStruct

class GotoClickListener(
    private val eventType: Int,
    private val eventTarget: Any
) : View.OnClickListener {

    class Type {
        companion object {
            const val CLOSE = 0
            const val PREVIOUS_DAY = 1
            const val NEXT_DAY = 2
            const val GO_TO_PLAYBACK = 3
        }
    }

    override fun onClick(v: View) {
        when (eventType) {
            Type.CLOSE -> {
                (eventTarget as GotoActivity).finishWithResult()
            }

            Type.PREVIOUS_DAY -> {
                (eventTarget as GotoActivity).shiftDate(GotoActivity.DateStep.PREVIOUS_DATE)
                // shiftDate must run first so that the request uses the new date.
                eventTarget.requestTimeList(eventTarget.selectedDate)
            }

            Type.NEXT_DAY -> {
                (eventTarget as GotoActivity).shiftDate(GotoActivity.DateStep.NEXT_DATE)
                eventTarget.requestTimeList(eventTarget.selectedDate)
            }

            Type.GO_TO_PLAYBACK -> {
                // The month stays 1-based as held in selectedDate, e.g. 2024-03-05 with 07:00:00
                // becomes one DateTime with those same fields.
                val designatedDateTime = RpStruct.DateTime.newBuilder()
                    .setYear((eventTarget as GotoActivity).selectedDate.year).setMonth(eventTarget.selectedDate.month).setDay(eventTarget.selectedDate.day)
                    .setHour(eventTarget.selectedTime.hour).setMinute(eventTarget.selectedTime.minute).setSecond(eventTarget.selectedTime.second)
                    .build()

                RjControlSearch.getInstance().requestMoveToEx(designatedDateTime, true, false)
                eventTarget.setResult(Activity.RESULT_OK)
                eventTarget.finish()
            }
        }
    }
}
