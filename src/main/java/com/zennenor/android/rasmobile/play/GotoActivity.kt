/*
 * Screen for choosing a date and time to jump to, starting from the LAST_FRAME_DATETIME extra or
 * from the current time. Only days held in RjControlSearch's dateList can be chosen: the day
 * arrows and the calendar dialog's month arrows are enabled only when dateList has an earlier or
 * later entry, and the dialog rejects days that are not listed. Each date change calls
 * requestTimeList, which shows progress and queries RjControlSearch on an IO coroutine. The hour
 * listener set in onCreate answers by enabling the hour buttons named in its list and hiding
 * progress. GotoClickListener reads selectedDate and selectedTime to build the move request.
 */
package com.zennenor.android.rasmobile.play

import android.app.Activity
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.resource.ids.ViewIds
import app.ui.animation.BaseActivity
import app.calendar.decorator.EventDayDecorator
import app.calendar.decorator.SingleDateDecorator
import app.calendar.decorator.TodayDecorator
import app.calendar.decorator.WeekendDecorator
import app.site.ui.ChannelNames
import app.site.ui.SiteIconHelper
import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zennenor.android.inexmobileplus.R
import com.zennenor.android.rasmobile.util.App
import com.zennenor.android.redx.control.RjControlSearch
import com.zennenor.android.redx.rp.RpStruct
import com.zennenor.android.redx.util.RpStructGenerator
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Extends BaseActivity and observes the process lifecycle, not only its own; other classes read
 * and change selectedDate and selectedTime directly.
 */
class GotoActivity : BaseActivity(), LifecycleObserver {

    /**
     * Assigned each time the time row is tapped; the picker's custom finish button reads it back
     * through !!, so it must be set before the picker is shown.
     */
    var pickerController: TimePickerView? = null

    /**
     * Both start as RpStructGenerator's zero values and are overwritten in onCreate before any
     * view shows them.
     */
    var selectedDate: RpStruct.Date = RpStructGenerator.zeroDate()
    var selectedTime: RpStruct.Time = RpStructGenerator.zeroTime()

    /**
     * Replaced in onCreate with RjControlSearch's list. When it is empty, both day arrows and both
     * month arrows are disabled and every calendar tap shows the no-data toast.
     */
    var dateList: ArrayList<RpStruct.Date> = ArrayList()
    /**
     * The index equals the hour: onCreate adds buttons for hours 0 to 23 in order, so
     * hourButtons[h] is hour h, and the update listener indexes it directly.
     */
    val hourButtons: ArrayList<ImageButton> = ArrayList()

    /**
     * TODAY leaves the calendar at now; the other steps start from selectedDate and move it by
     * zero or one day.
     */
    enum class DateStep {
        TODAY,
        CURRENT_DATE,
        PREVIOUS_DATE,
        NEXT_DATE
    }

    /**
     * Runs the query on a new IO scope that is not bound to the activity. Progress is hidden only
     * in the hour-data listener set in onCreate, so the spinner stays up until that callback
     * arrives.
     */
    fun requestTimeList(rpDate: RpStruct.Date) {
        showProgress()

        CoroutineScope(Dispatchers.IO).launch {
            RjControlSearch.getInstance().requestTimeList(rpDate)
        }
    }

    /**
     * Runs when the whole app goes to the background: it disconnects the search session, sets the
     * result and closes the screen; the isFinishing check avoids a second finish call.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onAppBackgrounded() {

        RjControlSearch.getInstance().disconnect()
        // Result code reported when the app goes to the background.
        setResult(50003)

        if (!isFinishing) {
            finish()
        }
    }

    /**
     * Recomputes selectedDate for the step, redraws the date label, then enables or greys each day
     * arrow. Calendar months are zero-based, hence month - 1 going in and + 1 coming out. add()
     * rolls over month and year ends, e.g. 2024-03-01 with PREVIOUS_DATE gives 2024-02-29.
     */
    fun shiftDate(dateStep: DateStep) {
        val calendar = Calendar.getInstance(Locale.getDefault())

        when (dateStep) {
            DateStep.TODAY -> {
            }

            DateStep.CURRENT_DATE -> {
                // set() changes only the date fields; the time of day left in the calendar does
                // not matter because only year, month and day are read back.
                calendar.set(selectedDate.year, selectedDate.month - 1, selectedDate.day)
            }

            DateStep.PREVIOUS_DATE -> {
                calendar.set(selectedDate.year, selectedDate.month - 1, selectedDate.day)
                calendar.add(Calendar.DAY_OF_MONTH, -1)
            }

            DateStep.NEXT_DATE -> {
                calendar.set(selectedDate.year, selectedDate.month - 1, selectedDate.day)
                calendar.add(Calendar.DAY_OF_MONTH, 1)
            }
        }

        selectedDate = RpStruct.Date.newBuilder().setYear(calendar.get(Calendar.YEAR)).setMonth(calendar.get(Calendar.MONTH) + 1).setDay(calendar.get(Calendar.DAY_OF_MONTH)).build()
        findViewById<AppCompatTextView>(ViewIds.gotoDateText).text = ChannelNames.formatDate(selectedDate)

        // Dates are compared as yyyyMMdd integers.
        val toIntDate = (selectedDate.year * 10000) + (selectedDate.month) * 100 + selectedDate.day
        // For 2024-03-05 the key is 20240305, so a listed 20240229 enables the previous arrow. An
        // entry equal to the selected date counts toward neither arrow.
        val isPreviousDataExists = dateList.any { listDate ->
            val toDate = (listDate.year * 10000) + (listDate.month) * 100 + listDate.day
            toDate < toIntDate
        }

        if (isPreviousDataExists) {
            // A greyed arrow is also made unclickable, so a tap on it does not reach its
            // GotoClickListener.
            findViewById<AppCompatImageButton>(ViewIds.gotoPrevDayButton).isClickable = true
            findViewById<AppCompatImageButton>(ViewIds.gotoPrevDayButton).setColorFilter(SiteIconHelper.resolveThemeAttr(this, R.attr.RC_main))
        } else {
            findViewById<AppCompatImageButton>(ViewIds.gotoPrevDayButton).isClickable = false
            findViewById<AppCompatImageButton>(ViewIds.gotoPrevDayButton).setColorFilter(SiteIconHelper.resolveThemeAttr(this, R.attr.RC_listCellSubIcon))
        }

        val isNextDataExists = dateList.any { listDate ->
            val toDate = (listDate.year * 10000) + (listDate.month) * 100 + listDate.day
            toDate > toIntDate
        }
        if (isNextDataExists) {
            findViewById<AppCompatImageButton>(ViewIds.gotoNextDayButton).isClickable = true
            findViewById<AppCompatImageButton>(ViewIds.gotoNextDayButton).setColorFilter(SiteIconHelper.resolveThemeAttr(this, R.attr.RC_main))
        } else {
            findViewById<AppCompatImageButton>(ViewIds.gotoNextDayButton).isClickable = false
            findViewById<AppCompatImageButton>(ViewIds.gotoNextDayButton).setColorFilter(SiteIconHelper.resolveThemeAttr(this, R.attr.RC_listCellSubIcon))
        }
    }

    override fun onCancel() {

    }

    /**
     * Used by the close control: reports RESULT_OK without sending any move request, unlike
     * GO_TO_PLAYBACK.
     */
    override fun finishWithResult() {
        this.setResult(Activity.RESULT_OK)
        this.finish()
    }

    /**
     * Snaps the time to the start of the tapped hour, e.g. hour 7 gives 07:00:00.
     */
    fun selectHour(hour: Int) {
        selectedTime = RpStruct.Time.newBuilder().setHour(hour).setMinute(0).setSecond(0).build()
        refreshTimeText()
    }

    /**
     * Writes the time as two-digit fields. Only clickable hour buttons are recoloured: the one
     * matching selectedTime.hour gets RC_main and the rest get RC_timelapse, while disabled
     * buttons keep the grey set by the hour listener.
     */
    fun refreshTimeText() {
        findViewById<AppCompatTextView>(ViewIds.gotoHourText).text = String.format("%02d", selectedTime.hour)
        findViewById<AppCompatTextView>(ViewIds.gotoMinText).text = String.format("%02d", selectedTime.minute)
        findViewById<AppCompatTextView>(ViewIds.gotoSecText).text = String.format("%02d", selectedTime.second)

        for ((index, btn) in hourButtons.withIndex()) {
            if (btn.isClickable) {
                if (index == selectedTime.hour) {
                    btn.setBackgroundColor(SiteIconHelper.resolveThemeAttr(this, R.attr.RC_main))
                } else {
                    btn.setBackgroundColor(SiteIconHelper.resolveThemeAttr(this, R.attr.RC_timelapse))
                }
            }
        }


    }

    companion object {

        /**
         * Sets the dialog title to the shown month and enables the prev and next month arrows only
         * if dateList has a date in an earlier or later month. Only year and month are compared:
         * with 2024-03 shown, a listed 2024-02-28 enables prev, while a listed 2024-03-31 enables
         * neither arrow.
         */
        private fun GotoActivity.updateCalendarNav(customizedCalendar: View, currentDate: RpStruct.Date) {
            customizedCalendar.findViewById<AppCompatTextView>(ViewIds.customizedCalendarTtitle).text = ChannelNames.dateFormat.format(Date(ChannelNames.toMillis(currentDate)))

            val currentYear = currentDate.year; val currentMonth = currentDate.month
            val isPrevAvailable = dateList.any { dt -> dt.year < currentYear || (dt.year == currentYear && dt.month < currentMonth) }
            if (isPrevAvailable) {
                customizedCalendar.findViewById<AppCompatImageView>(ViewIds.customizedcalendarPrev).isClickable = true
                customizedCalendar.findViewById<AppCompatImageView>(ViewIds.customizedcalendarPrev).setColorFilter(SiteIconHelper.resolveThemeAttr(this, R.attr.RC_main))
            } else {
                customizedCalendar.findViewById<AppCompatImageView>(ViewIds.customizedcalendarPrev).isClickable = false
                customizedCalendar.findViewById<AppCompatImageView>(ViewIds.customizedcalendarPrev).setColorFilter(SiteIconHelper.resolveThemeAttr(this, R.attr.RC_listCellSubIcon))
            }

            val isNextAvailable = dateList.any { dt -> dt.year > currentYear || (dt.year == currentYear && dt.month > currentMonth) }
            if (isNextAvailable) {
                customizedCalendar.findViewById<AppCompatImageView>(ViewIds.customizedcalendarNext).isClickable = true
                customizedCalendar.findViewById<AppCompatImageView>(ViewIds.customizedcalendarNext).setColorFilter(SiteIconHelper.resolveThemeAttr(this, R.attr.RC_main))
            } else {
                customizedCalendar.findViewById<AppCompatImageView>(ViewIds.customizedcalendarNext).isClickable = false
                customizedCalendar.findViewById<AppCompatImageView>(ViewIds.customizedcalendarNext).setColorFilter(SiteIconHelper.resolveThemeAttr(this, R.attr.RC_listCellSubIcon))
            }
        }
    }

    /**
     * Order matters here: selectedDate must be set before shiftDate and the calendar use it,
     * selectedTime before refreshTimeText, and the hour buttons and hour listener must exist
     * before the final requestTimeList.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.layout_activity_goto, true)
        
        // Observes the process lifecycle, so ON_STOP fires when the whole app leaves the
        // foreground, not when this activity alone stops.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        findViewById<LinearLayout>(ViewIds.commonTopBackLayout).setOnClickListener(GotoClickListener(GotoClickListener.Type.CLOSE, this))

        // Read once here; shiftDate, the month arrows and the calendar's day check all use this
        // list.
        dateList = RjControlSearch.getInstance().dateList

        val calendar: Calendar = Calendar.getInstance()
        // Falls back to the current time when the extra is absent.
        val frameDateTime = intent.getLongExtra("LAST_FRAME_DATETIME", Calendar.getInstance(Locale.getDefault()).getTimeInMillis())
        calendar.time = Date(frameDateTime)

        findViewById<AppCompatTextView>(ViewIds.commonTopTitle).text = getString(R.string.RS_GOTO).uppercase(Locale.US)

        // The month is stored 1-based, so January is 1.
        selectedDate = RpStruct.Date.newBuilder().setYear(calendar.get(Calendar.YEAR)).setMonth(calendar.get(Calendar.MONTH) + 1).setDay(calendar.get(Calendar.DAY_OF_MONTH)).build()
        // The listeners are attached before shiftDate runs, because setOnClickListener makes a
        // view clickable again and would undo the arrow state that shiftDate sets.
        findViewById<AppCompatImageButton>(ViewIds.gotoPrevDayButton).setOnClickListener(GotoClickListener(GotoClickListener.Type.PREVIOUS_DAY, this))
        findViewById<AppCompatImageButton>(ViewIds.gotoNextDayButton).setOnClickListener(GotoClickListener(GotoClickListener.Type.NEXT_DAY, this))
        // CURRENT_DATE keeps the date but runs the label and arrow updates.
        shiftDate(DateStep.CURRENT_DATE)

        // The initial time is the frame time, to the second.
        selectedTime = RpStruct.Time.newBuilder().setHour(calendar.get(Calendar.HOUR_OF_DAY)).setMinute(calendar.get(Calendar.MINUTE)).setSecond(calendar.get(Calendar.SECOND)).build()
        refreshTimeText()

        // Each tap builds a new calendar dialog from layout_view_calendar.
        findViewById<AppCompatTextView>(ViewIds.gotoDateText).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val customDialogView = inflater.inflate(R.layout.layout_view_calendar, LinearLayout(this@GotoActivity), false)
                val calendarView = customDialogView.findViewById<MaterialCalendarView>(ViewIds.customizedCalendar)
                    // The library's own title bar is hidden. The layout's title and arrows, driven
                    // by CalendarNavClickListener and updateCalendarNav, take its place.
                    calendarView.setTopbarVisible(false)
                val alertDialog = MaterialAlertDialogBuilder(this@GotoActivity).setView(customDialogView).create()

                    customDialogView.findViewById<AppCompatImageView>(ViewIds.customizedcalendarPrev).setOnClickListener(CalendarNavClickListener(CalendarNavClickListener.Type.PREVIOUS_MONTH, customDialogView))
                    customDialogView.findViewById<AppCompatImageView>(ViewIds.customizedcalendarNext).setOnClickListener(CalendarNavClickListener(CalendarNavClickListener.Type.NEXT_MONTH, customDialogView))
                    customDialogView.findViewById<MaterialCalendarView>(ViewIds.customizedCalendar).setCurrentDate(CalendarDay.from(selectedDate.year, selectedDate.month, selectedDate.day))
                    updateCalendarNav(customDialogView, selectedDate)
                    customDialogView.findViewById<MaterialCalendarView>(ViewIds.customizedCalendar).setOnMonthChangedListener(object: OnMonthChangedListener {
                        override fun onMonthChanged(widget: MaterialCalendarView, d: CalendarDay) {
                            // The CalendarDay month is used directly as the 1-based RpStruct
                            // month, matching CalendarDay.from(year, month, day) above.
                            val update = RpStruct.Date.newBuilder().setYear(d.year).setMonth(d.month).setDay(d.day).build()
                            this@GotoActivity.updateCalendarNav(customDialogView, update)
                        }
                    })

                // A tapped day is accepted only if it matches an entry in dateList. On a match the
                // label and arrows update, the dialog closes and that day's hours are requested;
                // otherwise a toast appears and the dialog stays open.
                customDialogView.findViewById<MaterialCalendarView>(ViewIds.customizedCalendar).setOnDateChangedListener(object: OnDateSelectedListener {
                    override fun onDateSelected(widget: MaterialCalendarView, d: CalendarDay, selected: Boolean) {
                        var contains = false
                        for (date in dateList) {
                            if (date.year == d.year && date.month == d.month && date.day == d.day) {
                                contains = true
                            }
                        }

                        if (contains) {
                            selectedDate = RpStruct.Date.newBuilder().setYear(d.year).setMonth(d.month).setDay(d.day).build()
                            shiftDate(DateStep.CURRENT_DATE)
                            alertDialog.dismiss()

                            requestTimeList(selectedDate)
                        } else {
                            Toast.makeText(App.instance.applicationContext, R.string.RS_NO_RECORDED_DATA, Toast.LENGTH_SHORT).show()
                        }
                    }
                })

                customDialogView.findViewById<MaterialCalendarView>(ViewIds.customizedCalendar).setSelectedDate(CalendarDay.from(selectedDate.year, selectedDate.month, selectedDate.day))

                val translationY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2F, this@GotoActivity.getResources().getDisplayMetrics())
                // EventDayDecorator receives dateList and a 2dp offset converted to pixels for the
                // display's density.
                customDialogView.findViewById<MaterialCalendarView>(ViewIds.customizedCalendar).addDecorator(EventDayDecorator(this@GotoActivity, dateList, translationY))
                customDialogView.findViewById<MaterialCalendarView>(ViewIds.customizedCalendar).addDecorator(WeekendDecorator(this@GotoActivity))
                // Captures selectedDate when the dialog is built, so it marks the date that was
                // current on opening.
                customDialogView.findViewById<MaterialCalendarView>(ViewIds.customizedCalendar).addDecorator(SingleDateDecorator(selectedDate))
                customDialogView.findViewById<MaterialCalendarView>(ViewIds.customizedCalendar).addDecorator(TodayDecorator(this@GotoActivity))

                alertDialog.show()
            }
        })

        // Opens a wheel picker for hour, minute and second, seeded with the current selection;
        // onTimeSelect reads only the time fields back, so selectedDate is unchanged.
        findViewById<ConstraintLayout>(ViewIds.gotoTimeLayout).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                val designatedTime = Calendar.getInstance(Locale.getDefault())
                // The Calendar month is zero-based, hence month - 1.
                designatedTime.set(selectedDate.year, selectedDate.month - 1, selectedDate.day, selectedTime.hour, selectedTime.minute, selectedTime.second)

                pickerController = TimePickerView(PickerOptions(PickerOptions.TYPE_PICKER_TIME).apply {
                        timeSelectListener = object : OnTimeSelectListener {
                            override fun onTimeSelect(date: Date, v: View) {
                                val selectedDateTime = Calendar.getInstance(Locale.getDefault())
                                selectedDateTime.time = date
                                selectedTime = RpStruct.Time.newBuilder().setHour(selectedDateTime.get(Calendar.HOUR_OF_DAY)).setMinute(selectedDateTime.get(Calendar.MINUTE)).setSecond(selectedDateTime.get(Calendar.SECOND)).build()
                                refreshTimeText()
                            }
                        }

                        context = this@GotoActivity
                        cancelable = false
                        isDialog = true

                        // Only hour, minute and second wheels are shown.
                        type = arrayOf(false, false, false, true, true, true).toBooleanArray()

                        date = designatedTime
                        // Blank labels leave the wheels showing bare numbers.
                        label_year = ""
                        label_month = ""
                        label_day = ""
                        label_hours = ""
                        label_minutes = ""
                        label_seconds = ""
                        textContentCancel = getString(R.string.RS_CANCEL)
                        textContentConfirm = getString(R.string.RS_OK)

                        // The custom layout replaces the stock buttons: its tv_finish view calls
                        // returnData, which delivers the wheels' value to onTimeSelect, then
                        // dismisses the picker.
                        layoutRes = R.layout.layout_view_time_picker_custom
                        customListener = object: CustomListener {
                            override fun customLayout(view: View) {
                                view.findViewById<TextView>(R.id.tv_finish).setOnClickListener(object: View.OnClickListener {
                                    override fun onClick(v: View) {
                                        pickerController!!.returnData()
                                        pickerController!!.dismiss()
                                    }
                                })
                            }
                        }
                })
                pickerController!!.show()
            }
        })

        // Each button row is a half spacer, 12 weight-one buttons and another half spacer, 13
        // units in all. The label rows hold 13 weight-one labels, so each label centres on a
        // boundary between buttons.
        val linearLayoutWeightHalf = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f)
        val linearLayoutWeightOne = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f)
        // Half-width spacers at both ends of each hour row.
        var imageView = AppCompatImageView(this)
        var imageView2 = AppCompatImageView(this)
        imageView.layoutParams = linearLayoutWeightHalf
        imageView2.layoutParams = linearLayoutWeightHalf
        findViewById<LinearLayout>(ViewIds.gotoTimeLapseGrid0012).addView(imageView)
        findViewById<LinearLayout>(ViewIds.gotoTimeLapseGrid1224).addView(imageView2)

        // Hours 0 to 11 go in the first row and 12 to 23 in the second; each button starts with
        // the RC_seperator02 colour.
        for (i in 0 .. 23) {
            val imageButton = AppCompatImageButton(this)
            imageButton.layoutParams = linearLayoutWeightOne
            imageButton.setBackgroundColor(SiteIconHelper.resolveThemeAttr(this, R.attr.RC_seperator02))

            if (i < 12) {
                findViewById<LinearLayout>(ViewIds.gotoTimeLapseGrid0012).addView(imageButton)
            } else {
                findViewById<LinearLayout>(ViewIds.gotoTimeLapseGrid1224).addView(imageButton)
            }

            // Uses a touch listener rather than a click listener: it highlights while the finger
            // is down or moving, restores RC_timelapse on release or cancel, and selects hour i
            // only on ACTION_UP. It returns true even for disabled buttons, so they swallow
            // touches without reacting.
            imageButton.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, e: MotionEvent): Boolean {
                    if (imageButton.isClickable) {
                        if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_MOVE) {
                            imageButton.setBackgroundColor(SiteIconHelper.resolveThemeAttr(this@GotoActivity, R.attr.RC_main))
                        }

                        if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                            imageButton.setBackgroundColor(SiteIconHelper.resolveThemeAttr(this@GotoActivity, R.attr.RC_timelapse))

                            if (e.getAction() == MotionEvent.ACTION_UP) {
                                selectHour(i)
                            }
                        }
                    }

                    return true
                }
            })

            hourButtons.add(imageButton)
        }

        // Closing half spacers for both rows.
        imageView = AppCompatImageView(this)
        imageView2 = AppCompatImageView(this)
        imageView.layoutParams = linearLayoutWeightHalf
        imageView2.layoutParams = linearLayoutWeightHalf
        findViewById<LinearLayout>(ViewIds.gotoTimeLapseGrid0012).addView(imageView)
        findViewById<LinearLayout>(ViewIds.gotoTimeLapseGrid1224).addView(imageView2)

        // 25 labels, 0 to 24, mark the boundaries between the buttons.
        for (i in 0 .. 24) {
            val hour = TextView(this)
            hour.layoutParams = linearLayoutWeightOne
            hour.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F)
            hour.text = i.toString()
            hour.setTextColor(SiteIconHelper.resolveThemeAttr(this, R.attr.RC_listMenuIcon))
            hour.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL

            // The 12 label closes the first row and also opens the second one.
            if (i == 12) {
                val text = TextView(this)
                text.layoutParams = linearLayoutWeightOne
                text.setTextColor(SiteIconHelper.resolveThemeAttr(this, R.attr.RC_listMenuIcon))
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F)
                text.text = "12"
                text.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                findViewById<LinearLayout>(ViewIds.gotoTimeLapseTextGrid1224).addView(text)
            }

            // 0 to 12 fill the first row; 13 to 24 follow the extra 12 in the second row.
            if (i < 13) {
                findViewById<LinearLayout>(ViewIds.gotoTimeLapseTextGrid0012).addView(hour)
            } else {
                findViewById<LinearLayout>(ViewIds.gotoTimeLapseTextGrid1224).addView(hour)
            }
        }

        findViewById<MaterialButton>(ViewIds.gotoExecuteButton).setOnClickListener(GotoClickListener(GotoClickListener.Type.GO_TO_PLAYBACK, this))
        // Receives the hours that have data for the requested date and runs on the UI thread. It
        // first greys and disables all 24 buttons, so hours from a previous date do not linger,
        // then enables the listed ones. Each value is used as an index into hourButtons, so it
        // must be in 0 to 23.
        RjControlSearch.getInstance().setHourDateUpdateListener(object: RjControlSearch.HourDataUpdateListener {
            override fun onHourDataUpdated(dataList: ArrayList<Int>) {
                runOnUiThread(object : Runnable {
                    override fun run() {
                        for (btn in hourButtons) {
                            btn.setBackgroundColor(SiteIconHelper.resolveThemeAttr(this@GotoActivity, R.attr.RC_seperator02))
                            btn.isClickable = false
                        }

                        for (hour in dataList) {
                            hourButtons[hour].setBackgroundColor(SiteIconHelper.resolveThemeAttr(this@GotoActivity, R.attr.RC_timelapse))
                            hourButtons[hour].isClickable = true
                        }

                        // refreshTimeText re-marks the selected hour now that clickability has
                        // changed, and hideProgress closes the spinner opened by requestTimeList.
                        this@GotoActivity.refreshTimeText()
                        this@GotoActivity.hideProgress()
                    }
                })
            }
        })

        // The first query for the initial date, sent after the listener is set so that the answer
        // has a receiver.
        requestTimeList(selectedDate)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clearing the listener leaves no callback pointing at this activity for replies that
        // arrive later.
        RjControlSearch.getInstance().setHourDateUpdateListener(null)

        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
    }
}
