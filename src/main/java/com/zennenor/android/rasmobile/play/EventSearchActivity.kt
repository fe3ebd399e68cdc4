/*
 * Lets the user pick a time range, camera channels and event types, then starts an event query on
 * the shared RjControlSearch instance and waits behind a progress dialog. The companion functions
 * take the activity and read or write its public fields: the four date and time values, the
 * channelSelected flags, selectedEventNumbers, and the channelButtons and eventCheckBoxes lists
 * that onCreate builds. Those lists must be filled before the toggle or search functions run. The
 * static eventList links this screen to the results list: whenever it is non-empty, onResume opens
 * EventSearchListActivity, so every path that stays on or leaves this screen has to keep it
 * consistent.
 */
package com.zennenor.android.rasmobile.play

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import app.resource.ids.ViewIds
import app.events.EventSearchLoadedListener
import app.events.EventSearchTimeStyler
import app.events.FinishButtonBinder
import app.ui.animation.BaseActivity
import app.site.ui.ChannelNames
import app.site.ui.SiteIconHelper

import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.zennenor.android.inexmobileplus.R
import com.zennenor.android.redx.control.RjControlSearch
import com.zennenor.android.redx.rp.RpStruct
import com.zennenor.android.redx.rp.RpType
import com.zennenor.android.redx.util.RpCalcHelper
import com.zennenor.android.redx.util.RpStructGenerator

import java.util.Calendar
import java.util.Date
import java.util.Locale

class EventSearchActivity : BaseActivity(), LifecycleObserver {
    /**
     * Picks which of the four stored values a picker edits. It also picks whether the picker shows
     * the date columns or the time columns.
     */
    enum class DateTimeField {
        FROM_DATE,
        FROM_TIME,
        TO_DATE,
        TO_TIME
    }

    /**
     * Maps in applyDuration to a calendar field and step that set the half-width of a range
     * centred on calendar. onCreate wires buttons only for HOUR, DAY and WEEK.
     */
    enum class DurationUnit {
        HOUR,
        DAY,
        WEEK,
        MONTH
    }

    companion object {
        val NONE: EventSearchActivity? = null

        /**
         * Shared across instances because it is static. Any non-empty content makes onResume open
         * the list screen. It is emptied on back and on a list result that keeps this screen open.
         */
        @JvmField
        var eventList: ArrayList<RpStruct.Event> = ArrayList()

        /**
         * The listener is registered before queryEvent so that results from this query have
         * somewhere to go. Each checked "first" or "last" box replaces its side of the range with
         * the zero date-time, and the order check then applies only when both boxes are unchecked.
         */
        fun searchEvents(activity: EventSearchActivity) {
            RjControlSearch.getInstance().setEventLoadedListener(EventSearchLoadedListener(activity))

            val firstIsNow = activity.findViewById<MaterialCheckBox>(ViewIds.eventSearchTimeFirstCheckBox).isChecked
            val lastIsNow = activity.findViewById<MaterialCheckBox>(ViewIds.eventSearchTimeLastCheckBox).isChecked

            val startTime = if (firstIsNow) RpStructGenerator.zeroDateTime()
            else RpStructGenerator.datetime(activity.fromDate, activity.fromTime)

            val endTime = if (lastIsNow) RpStructGenerator.zeroDateTime()
            else RpStructGenerator.datetime(activity.toDate, activity.toTime)

            // The check runs only when both ends are real times. A negative compareDateTime result
            // shows a toast and returns before any query or dialog.
            if (!RpCalcHelper.isZeroDateTime(startTime) && !RpCalcHelper.isZeroDateTime(endTime)) {
                val compareStartEnd = RpCalcHelper.compareDateTime(startTime, endTime)

                if (compareStartEnd < 0) {
                    Toast.makeText(
                        activity,
                        activity.getString(R.string.RS_TIME_RANGE_NOT_VALID),
                        Toast.LENGTH_SHORT
                    ).show()

                    return
                }
            }

            // Sends channel indices, not flags. For example, channelSelected [true, false, true]
            // gives [0, 2]. An empty selection still sends an empty list.
            val selectedCameraList = ArrayList<Int>()
            for ((index, selected) in activity.channelSelected.withIndex()) {
                if (selected) {
                    selectedCameraList.add(index)
                }
            }

            // A separate list is built here, so the query never gets the live selectedEventNumbers
            // list that checkbox listeners keep changing.
            val selectedEventList = ArrayList<Int>()
            selectedEventList.addAll(activity.selectedEventNumbers)

            RjControlSearch.getInstance().queryEvent(startTime, endTime, selectedCameraList, selectedEventList)

            // The dialog's cancel button leads to onProgressCancel, which stops the running query.
            activity.showProgressDialog("", true, activity.getString(R.string.RS_CANCEL), false)
        }

        /**
         * Unchecking the boxes runs their change listeners. Those listeners clear fromTimeEnabled
         * and toTimeEnabled and restore the normal label colours. Duration buttons call this first
         * so that searchEvents uses the computed range instead of the zero date-time.
         */
        fun clearTimeChecks(activity: EventSearchActivity) {
            activity.findViewById<MaterialCheckBox>(ViewIds.eventSearchTimeFirstCheckBox).isChecked = false
            activity.findViewById<MaterialCheckBox>(ViewIds.eventSearchTimeLastCheckBox).isChecked = false
        }

        /**
         * Selects every channel unless all are already selected, in which case it clears them.
         * Only the first cameraCount buttons are touched, so the invisible padding buttons stay
         * unselected. The return value becomes the toggle button's selected state.
         */
        fun toggleAllChannels(activity: EventSearchActivity): Boolean {
            // With no cameras, isAllChannelsSelected returns true, so the new state is false and
            // the loop does nothing.
            val newState = !activity.isAllChannelsSelected()

            for (i in 0 until activity.cameraCount) {
                activity.channelSelected[i] = newState
                activity.channelButtons[i].isSelected = newState
            }

            return newState
        }

        /**
         * Rebuilds selectedEventNumbers from supportedEvents instead of flipping entries. Setting
         * isChecked below also runs each checkbox listener, and the contains guards in those
         * listeners keep the list free of duplicates. This matters because isAllEventsSelected
         * compares sizes only.
         */
        fun toggleAllEvents(activity: EventSearchActivity): Boolean {
            val newState = !activity.isAllEventsSelected()
            activity.selectedEventNumbers.clear()
            if (newState) {
                for (event in activity.supportedEvents) {
                    activity.selectedEventNumbers.add(event.number)
                }
            }
            for (checkBox in activity.eventCheckBoxes) {
                checkBox.isChecked = newState
            }

            return newState
        }

        fun showDateTimePicker(activity: EventSearchActivity, field: DateTimeField, dateTimeFinishedHandler: OnTimeSelectListener) {
            // The six flags follow the picker's column order: year, month, day, hour, minute,
            // second. Date fields show the first three columns and time fields show the last
            // three.
            val types = when(field) {
                DateTimeField.FROM_DATE, DateTimeField.TO_DATE -> arrayOf(true, true, true, false, false, false).toBooleanArray()
                DateTimeField.FROM_TIME, DateTimeField.TO_TIME -> arrayOf(false, false, false, true, true, true).toBooleanArray()
            }

            val calendar: Calendar = Calendar.getInstance(Locale.getDefault())
            // Both the date and the time of the same side seed the calendar, so the picker opens
            // on the full current value of that side even though it shows only half of it.
            val date = if (field == DateTimeField.FROM_DATE || field == DateTimeField.FROM_TIME) activity.fromDate
                else activity.toDate
            val time = if (field == DateTimeField.FROM_DATE || field == DateTimeField.FROM_TIME) activity.fromTime
                else activity.toTime
            
            // The structs store 1-based months while Calendar uses 0-based ones. For example, a
            // struct month of 3 becomes index 2, which is March.
            calendar.set(date.year, date.month - 1, date.day, time.hour, time.minute, time.second)

            // 대화창 객체 생성
            activity.datePicker = TimePickerView(
                PickerOptions(PickerOptions.TYPE_PICKER_TIME).apply {
                    context = activity
                    timeSelectListener = dateTimeFinishedHandler
                    type = types
                    this.date = calendar
                    textContentConfirm = activity.getString(R.string.RS_OK)
                    customListener = FinishButtonBinder(activity)
                    layoutRes = R.layout.layout_view_time_picker_custom
                    textContentCancel = activity.getString(R.string.RS_CANCEL)
                    isDialog = false
                    isCenterLabel = false
                    cancelable = true
                    val strYear = activity.getString(R.string.RS_YEAR)
                    val strMonth = activity.getString(R.string.RS_MONTH)
                    val strDay = activity.getString(R.string.RS_DAY)
                    label_year = strYear
                    label_month = strMonth
                    label_day = strDay
                    // The hour, minute and second columns are left without unit labels, while the
                    // date columns get localised suffixes.
                    label_hours = ""
                    label_minutes = ""
                    label_seconds = ""
                }
            ).apply {
                // The picker's time-change callback is set here, after construction.
                timeChangedListener = EventSearchTimeStyler(activity)
            }

            // The picker is kept on the activity so that other code holding the activity can reach
            // it.
            activity.datePicker!!.show()
        }

        fun applyDuration(activity: EventSearchActivity, unit: DurationUnit) {
            // Each unit maps to a smaller calendar field plus a step count. MONTH gives 2 weeks,
            // WEEK gives 4 days, DAY gives 12 hours and HOUR gives 30 minutes, each applied to
            // both sides of calendar.
            val calendarUnit = when (unit) {
                DurationUnit.MONTH -> Calendar.WEEK_OF_YEAR
                DurationUnit.WEEK -> Calendar.DAY_OF_YEAR
                DurationUnit.DAY -> Calendar.HOUR
                DurationUnit.HOUR -> Calendar.MINUTE
            }

            val duration = when (calendarUnit) {
                Calendar.WEEK_OF_YEAR -> 2
                Calendar.DAY_OF_YEAR -> 4
                Calendar.HOUR -> 12
                Calendar.MINUTE -> 30
                else -> 0
            }

            // Works on a fresh Calendar set to calendar's time, so calendar stays fixed and
            // repeated presses give the same range.
            val cal = Calendar.getInstance(Locale.getDefault())
            cal.time = activity.calendar.time
            // The end is calendar plus the step, and the start is the end minus twice the step.
            // For example, with calendar at 10:00 and DAY, the end is 22:00 the same day and the
            // start is 22:00 the day before.
            cal.add(calendarUnit, duration)
            // Adding 1 turns Calendar's 0-based month into the struct's 1-based month.
            activity.toDate = RpStructGenerator.date(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
            activity.toTime = RpStructGenerator.time(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND))
            cal.add(calendarUnit, -(duration * 2))
            activity.fromDate = RpStructGenerator.date(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
            activity.fromTime = RpStructGenerator.time(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND))

            activity.updateTimeLabels()
        }
    }

    /**
     * Set once in onCreate from RjControlSearch. It bounds channelSelected and the visible channel
     * buttons.
     */
    var cameraCount = 0
    var datePicker: TimePickerView? = null
    /**
     * These mirror the state of the first and last checkboxes. The checkbox listeners in onCreate
     * write them.
     */
    var fromTimeEnabled = false
    var toTimeEnabled = false
    /**
     * Holds the instant passed in through LAST_FRAME_DATETIME. applyDuration centres every range
     * on it.
     */
    var calendar = Calendar.getInstance()

    /**
     * Date structs carry 1-based months, and every conversion from Calendar adds 1 to match.
     */
    var fromDate = RpStructGenerator.zeroDate()
    var fromTime = RpStructGenerator.zeroTime()
    var toDate = RpStructGenerator.zeroDate()
    var toTime = RpStructGenerator.zeroTime()

    /**
     * Index i is channel i. This list has cameraCount entries, while channelButtons may be longer
     * because rows are padded to 8.
     */
    var channelSelected = ArrayList<Boolean>()

    var supportedEvents = ArrayList<RpType.REvent>()
    /**
     * Holds event numbers, not indices into supportedEvents. isAllEventsSelected assumes it never
     * holds duplicates.
     */
    var selectedEventNumbers = ArrayList<Int>()

    var channelButtons = ArrayList<AppCompatButton>()
    var eventCheckBoxes = ArrayList<AppCompatCheckBox>()

    /**
     * The observer is attached to ProcessLifecycleOwner, so ON_STOP means the whole app went to
     * the background. It does not mean only this screen stopped. The search connection is dropped
     * and the screen closes with result 50003.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onAppBackgrounded() {
        RjControlSearch.getInstance().disconnect()

        setResult(50003)

        // The check avoids calling finish a second time when the screen is already closing.
        if (!isFinishing) {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The code the list screen returns for a chosen event is passed on to the caller together
        // with its data. Code 102 finishes without setting a result. Any other code empties the
        // list and keeps this screen open.
        if (resultCode == EventSearchListActivity.TAB_EVENT_SELECTED) {
            setResult(EventSearchListActivity.TAB_EVENT_SELECTED, data)
        } else if (resultCode == 102) {

        } else {
            // onActivityResult runs before onResume, so clearing here stops onResume from opening
            // the list screen again straight away.
            eventList.clear()
            return
        }
        finish()
    }
    /**
     * Opens the list screen only when eventList holds results, using request code 113.
     * REORDER_TO_FRONT brings an existing list screen forward instead of stacking another.
     */
    override fun onResume() {
        super.onResume()

        if (eventList.size > 0) {
            val intent = Intent(this, EventSearchListActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            }

            startActivityForResult(intent, 113)
        }
    }

    /**
     * Called from the progress dialog shown by searchEvents. It stops the running query on the
     * shared search instance.
     */
    override fun onProgressCancel() {
        RjControlSearch.getInstance().queryEventStop()
    }

    /**
     * Clears the shared list so that no later onResume reopens the list screen, then finishes with
     * RESULT_OK.
     */
    override fun onBackRequested() {
        eventList.clear()
        setResult(Activity.RESULT_OK)
        finish()
    }

    fun updateTimeLabels() {
        findViewById<TextView>(ViewIds.eventSearchTimeFromDate).text = ChannelNames.formatDate(fromDate)
        // Pads each part to two digits. For example, 9:5:3 is shown as 09:05:03.
        findViewById<TextView>(ViewIds.eventSearchTimeFromTime).text =
            String.format("%02d:%02d:%02d", fromTime.hour, fromTime.minute, fromTime.second)

        findViewById<TextView>(ViewIds.eventSearchTimeToDate).text = ChannelNames.formatDate(toDate)
        findViewById<TextView>(ViewIds.eventSearchTimeToTime).text =
            String.format("%02d:%02d:%02d", toTime.hour, toTime.minute, toTime.second)
    }

    /**
     * An empty list counts as all selected. toggleAllChannels relies on this, so with zero cameras
     * it always returns false.
     */
    fun isAllChannelsSelected(): Boolean {
        for (selected in channelSelected) {
            if (!selected) {
                return false
            }
        }
        return true
    }

    fun isAllEventsSelected(): Boolean {
        // Compares only the counts. It holds because checkbox listeners add only missing numbers
        // and every number comes from supportedEvents.
        return (supportedEvents.size == selectedEventNumbers.size)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setRootView(R.layout.layout_acitivity_event_search, true)

        // 앱의 Foreground / Background 상태를 감시한다.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        findViewById<LinearLayout>(ViewIds.commonTopBackLayout).setOnClickListener {
            onBackRequested()
        }

        findViewById<AppCompatTextView>(ViewIds.commonTopTitle).text = getString(R.string.RS_EVENT_QUERY).uppercase(Locale.US)

        // The extra is read as epoch milliseconds, and the current time is used when it is absent.
        // Both sides of the range start at this instant.
        calendar.time = Date(
            intent.getLongExtra(
                "LAST_FRAME_DATETIME", Calendar.getInstance(Locale.getDefault()).timeInMillis
            )
        )

        fromDate =
            RpStructGenerator.date(calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH])
        fromTime = RpStructGenerator.time(
            calendar[Calendar.HOUR_OF_DAY],
            calendar[Calendar.MINUTE],
            calendar[Calendar.SECOND]
        )

        // toDate and toTime are built from the from values, so both sides start equal before any
        // duration or picker changes them.
        toDate = fromDate.toBuilder().build()
        toTime = fromTime.toBuilder().build()

        // The labels are filled before any listener runs, so the screen shows the starting range
        // at once.
        updateTimeLabels()

        // Each duration button unchecks both boxes first, so the range it computes is what
        // searchEvents actually sends.
        findViewById<MaterialButton>(ViewIds.eventSearchDurationHour).setOnClickListener {
            clearTimeChecks(this)
            applyDuration(this, DurationUnit.HOUR)
        }

        findViewById<MaterialButton>(ViewIds.eventSearchDurationDay).setOnClickListener {
            clearTimeChecks(this)
            applyDuration(this, DurationUnit.DAY)
        }

        findViewById<MaterialButton>(ViewIds.eventSearchDurationWeek).setOnClickListener {
            clearTimeChecks(this)
            applyDuration(this, DurationUnit.WEEK)
        }

        // Picking a value unchecks the matching box and bolds the tapped label. The callback
        // replaces only the date half of that side and keeps the stored time.
        findViewById<TextView>(ViewIds.eventSearchTimeFromDate).setOnClickListener(object:
            View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<MaterialCheckBox>(ViewIds.eventSearchTimeFirstCheckBox).isChecked = false
                findViewById<TextView>(ViewIds.eventSearchTimeFromDate).setTypeface(null, Typeface.BOLD)

                showDateTimePicker(this@EventSearchActivity, DateTimeField.FROM_DATE,
                    object: OnTimeSelectListener {
                        override fun onTimeSelect(date: Date, view: View) {
                            val cal = Calendar.getInstance(Locale.getDefault())
                            cal.time = date
                            fromDate = RpStructGenerator.date(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
                            updateTimeLabels()
                        }
                })
            }
        })

        findViewById<TextView>(ViewIds.eventSearchTimeFromTime).setOnClickListener(object:
            View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<MaterialCheckBox>(ViewIds.eventSearchTimeFirstCheckBox).isChecked = false
                findViewById<TextView>(ViewIds.eventSearchTimeFromTime).setTypeface(null, Typeface.BOLD)

                showDateTimePicker(this@EventSearchActivity, DateTimeField.FROM_TIME,
                    object: OnTimeSelectListener {
                        override fun onTimeSelect(date: Date, view: View) {
                            val cal = Calendar.getInstance(Locale.getDefault())
                            cal.time = date
                            fromTime = RpStructGenerator.time(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND))
                            updateTimeLabels()
                        }
                    })
            }
        })

        findViewById<TextView>(ViewIds.eventSearchTimeToDate).setOnClickListener(object:
            View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<MaterialCheckBox>(ViewIds.eventSearchTimeLastCheckBox).isChecked = false
                findViewById<TextView>(ViewIds.eventSearchTimeToDate).setTypeface(null, Typeface.BOLD)

                showDateTimePicker(this@EventSearchActivity, DateTimeField.TO_DATE,
                    object: OnTimeSelectListener {
                        override fun onTimeSelect(date: Date, view: View) {
                            val cal = Calendar.getInstance(Locale.getDefault())
                            cal.time = date
                            toDate = RpStructGenerator.date(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
                            updateTimeLabels()
                        }
                    })
            }
        })

        findViewById<TextView>(ViewIds.eventSearchTimeToTime).setOnClickListener(object:
            View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<MaterialCheckBox>(ViewIds.eventSearchTimeLastCheckBox).isChecked = false
                findViewById<TextView>(ViewIds.eventSearchTimeToTime).setTypeface(null, Typeface.BOLD)

                showDateTimePicker(this@EventSearchActivity, DateTimeField.TO_TIME,
                    object: OnTimeSelectListener {
                        override fun onTimeSelect(date: Date, view: View) {
                            val cal = Calendar.getInstance(Locale.getDefault())
                            cal.time = date
                            toTime = RpStructGenerator.time(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND))
                            updateTimeLabels()
                        }
                    })
            }
        })

        // Colours are resolved once and captured by both checkbox listeners. A checked box colours
        // the value labels with RC_label03, and an unchecked box uses RC_main.
        val labelMainColor = SiteIconHelper.resolveThemeAttr(this, R.attr.RC_main)
        val labelBlueColor = SiteIconHelper.resolveThemeAttr(this, R.attr.RC_label03)

        findViewById<MaterialCheckBox>(ViewIds.eventSearchTimeFirstCheckBox).setOnCheckedChangeListener {
            _, isChecked ->

            fromTimeEnabled = isChecked

            val color = if (isChecked) labelBlueColor else labelMainColor
            findViewById<AppCompatTextView>(ViewIds.eventSearchTimeFromTitle).setTextColor(
                SiteIconHelper.resolveThemeAttr(this,
                if (isChecked) R.attr.RC_label04 else R.attr.RC_label06
            ))
            findViewById<TextView>(ViewIds.eventSearchTimeFromDate).setTextColor(color)
            findViewById<TextView>(ViewIds.eventSearchTimeFromTime).setTextColor(color)
        }

        findViewById<MaterialCheckBox>(ViewIds.eventSearchTimeLastCheckBox).setOnCheckedChangeListener {
            _, isChecked ->

            toTimeEnabled = isChecked

            val color = if (isChecked) labelBlueColor else labelMainColor
            findViewById<AppCompatTextView>(ViewIds.eventSearchTimeToTitle).setTextColor(
                SiteIconHelper.resolveThemeAttr(this,
                    if (isChecked) R.attr.RC_label04 else R.attr.RC_label06
            ))
            findViewById<TextView>(ViewIds.eventSearchTimeToDate).setTextColor(color)
            findViewById<TextView>(ViewIds.eventSearchTimeToTime).setTextColor(color)
        }

        // The boxes are set after the listeners are attached, so any state change here also runs
        // the colour and flag updates.
        findViewById<MaterialCheckBox>(ViewIds.eventSearchTimeFirstCheckBox).isChecked = true
        findViewById<MaterialCheckBox>(ViewIds.eventSearchTimeLastCheckBox).isChecked = true

        cameraCount = RjControlSearch.getInstance().totalCameraCount()
        // Rounds up to a multiple of 8 so every grid row is full. For example, 10 cameras give 16
        // buttons, 16 stay 16, and 0 stay 0.
        var buttonCount = cameraCount
        if (buttonCount % 8 != 0) {
            buttonCount = ((buttonCount / 8) + 1) * 8
        }

        for (i in 0 until cameraCount) {
            channelSelected.add(i, true)
        }

        // Create color state list for text
        val colorStateList = ColorStateList(
            arrayOf(
                intArrayOf(-android.R.attr.state_selected),
                intArrayOf(android.R.attr.state_selected)
            ),
            intArrayOf(
                SiteIconHelper.resolveThemeAttr(this, R.attr.RC_label05),  // Not selected color
                SiteIconHelper.resolveThemeAttr(this, R.attr.RC_dark) // Selected color
            )
        )

        for (i in 0 until buttonCount) {
            val button = AppCompatButton(this).apply {
                stateListAnimator = null
                background = ContextCompat.getDrawable(this@EventSearchActivity, R.drawable.style_event_search_camera_item_back)
                setTextColor(colorStateList)
                // The layout loop below derives neighbour ids from 1110000 + i, so this id and
                // those constraints must use the same base.
                id = 1110000 + i
                text = "${i + 1}"
                textSize = 16f
                setPadding(0, 0, 0, 0)
                // Padding buttons past cameraCount never read channelSelected, because that list
                // has only cameraCount entries.
                isSelected = if (i < cameraCount) channelSelected[i] else false

                // Flips this channel's flag and the button's selected state. It then recomputes
                // the select-all toggle, so a manual change keeps it in sync.
                setOnClickListener {
                    channelSelected[i] = !channelSelected[i]

                    isSelected = channelSelected[i]
                    this@EventSearchActivity.findViewById<MaterialButton>(ViewIds.eventSearchChannelToggleButton).isSelected = isAllChannelsSelected()
                }
            }

            channelButtons.add(button)
        }

        // Buttons are 37dp square and rows are spaced 45dp apart. For example, button 10 has mod 2
        // and div 1, so it is chained between ids 1110009 and 1110011 with a 45dp top margin.
        val buttonSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 37f, resources.displayMetrics).toInt()
        val marginSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 45f, resources.displayMetrics).toInt()

        for (i in 0 until channelButtons.size) {
            val button = channelButtons[i]

            val p = ConstraintLayout.LayoutParams(buttonSize, buttonSize)
            p.topToTop = ConstraintLayout.LayoutParams.PARENT_ID

            val mod = i % 8
            val div = i / 8

            // Each row of 8 forms one horizontal spread-inside chain. The first button anchors to
            // the parent's left, the last anchors to the parent's right, and the six middle
            // buttons link to both neighbours.
            if (mod == 0) {
                p.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD_INSIDE
                p.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD_INSIDE

                p.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                p.rightToLeft = (1110000 + i) + 1
            } else if (mod in 1..6) {
                p.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD_INSIDE
                p.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD_INSIDE

                p.leftToRight = (1110000 + i) - 1
                p.rightToLeft = (1110000 + i) + 1
            } else if (mod == 7){
                p.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD_INSIDE
                p.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD_INSIDE

                p.leftToRight = (1110000 + i) - 1
                p.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            } else {
                p.leftToLeft = (1110000 + i) - 8
                p.rightToRight = (1110000 + i) - 8
            }

            // Every button is pinned to the parent's top, so the row position comes only from this
            // margin.
            p.topMargin = marginSize * div

            button.layoutParams = p

            val buttonLayout = findViewById<ConstraintLayout>(ViewIds.eventSearchChannelSearchLayout)
            buttonLayout.addView(button)

            // INVISIBLE keeps the padding buttons in the chain and taking space, so a short last
            // row is spaced like a full one.
            if (i >= cameraCount) {
                button.visibility = View.INVISIBLE
            }
        }

        // Create color state list for text
        val toggleTextColorStateList = ColorStateList(
            arrayOf(
                intArrayOf(-android.R.attr.state_selected),
                intArrayOf(android.R.attr.state_selected)
            ),
            intArrayOf(
                SiteIconHelper.resolveThemeAttr(this, R.attr.RC_label06),  // Not selected color
                SiteIconHelper.resolveThemeAttr(this, R.attr.RC_white) // Selected color
            )
        )

        // Create color state list for background
        val toggleBackgroundColorStateList = ColorStateList(
            arrayOf(
                intArrayOf(-android.R.attr.state_selected),
                intArrayOf(android.R.attr.state_selected)
            ),
            intArrayOf(
                SiteIconHelper.resolveThemeAttr(this, R.attr.RC_backSystem),  // Not selected color
                SiteIconHelper.resolveThemeAttr(this, R.attr.RC_main) // Selected color
            )
        )

        // Create color state list for stroke
        val toggleStrokeColorStateList = ColorStateList(
            arrayOf(
                intArrayOf(-android.R.attr.state_selected),
                intArrayOf(android.R.attr.state_selected)
            ),
            intArrayOf(
                SiteIconHelper.resolveThemeAttr(this, R.attr.RC_searchBackIcon),  // Not selected color
                SiteIconHelper.resolveThemeAttr(this, R.attr.RC_main) // Selected color
            )
        )

        with(findViewById<MaterialButton>(ViewIds.eventSearchChannelToggleButton)) {
            setTextColor(toggleTextColorStateList)
            backgroundTintList = toggleBackgroundColorStateList
            strokeColor = toggleStrokeColorStateList
            isSelected = true  // Initially selected
            setOnClickListener {
                isSelected = toggleAllChannels(this@EventSearchActivity)
            }
        }

        // CheckBox Layout parameters
        val checkboxMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34f, resources.displayMetrics).toInt()
        // The same layout params object is given to every event checkbox: full width, 34dp high
        // and a 6dp start margin.
        val checkboxLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            checkboxMargin
        ).apply {
            marginStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, resources.displayMetrics).toInt()
            gravity = Gravity.CENTER_VERTICAL
        }

        supportedEvents = RjControlSearch.getInstance().supportedEvents
        // Every supported event starts selected, matching the isChecked = true set on each box
        // below.
        selectedEventNumbers.clear()
        for (event in supportedEvents) {
            selectedEventNumbers.add(event.number)

            val checkBox: AppCompatCheckBox = AppCompatCheckBox(
                ContextThemeWrapper(
                    this,
                    R.style.CheckboxCustom
                )
            ).apply {
                // The event's toString is used as a string resource name. If no matching string
                // exists, resId is 0 and getString throws Resources.NotFoundException.
                val resId = this@EventSearchActivity.resources.getIdentifier(event.toString(), "string", packageName)
                val eventName = getString(resId)

                text = eventName

                // On API 26 and later, text auto-sizes between 10 and 18 in steps of 1. Older
                // devices pick a fixed sp size by name length; for example, a 30-character name
                // gets 16sp.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                        this, 10, 18, 1, TypedValue.COMPLEX_UNIT_DIP)
                } else {
                    val length = eventName.length
                    val size = when (length) {
                        in 0..25 -> 18f
                        in 26..35 -> 16f
                        in 36..40 -> 14f
                        else -> 12f
                    }
                    textSize = size
                }

                setTextColor(SiteIconHelper.resolveThemeAttr(this@EventSearchActivity, R.attr.RC_label06))
                // The box is checked before its listener is attached, so this does not re-add the
                // number that was added above.
                isChecked = true
                layoutParams = checkboxLayoutParams
                // The contains guards stop duplicate adds and missing removes. Each change also
                // refreshes the event select-all button.
                setOnCheckedChangeListener { _, isChecked ->

                    if (isChecked) {
                        if (!selectedEventNumbers.contains(event.number)) {
                            selectedEventNumbers.add(event.number)
                        }
                    } else {
                        if (selectedEventNumbers.contains(event.number)) {
                            selectedEventNumbers.remove(event.number)
                        }
                    }

                    this@EventSearchActivity.findViewById<MaterialButton>(ViewIds.eventSearchEventToggleButton).isSelected =
                        isAllEventsSelected()
                }
            }

            eventCheckBoxes.add(checkBox)
            findViewById<LinearLayout>(ViewIds.eventSearchEventCheckLayout).addView(checkBox)
        }

        // This is styled like the channel toggle. A click replaces the whole event selection
        // through toggleAllEvents.
        with(findViewById<MaterialButton>(ViewIds.eventSearchEventToggleButton)) {
            setTextColor(toggleTextColorStateList)
            backgroundTintList = toggleBackgroundColorStateList
            strokeColor = toggleStrokeColorStateList
            isSelected = true  // Initially selected
            setOnClickListener {
                isSelected = toggleAllEvents(this@EventSearchActivity)
            }
        }

        findViewById<MaterialButton>(ViewIds.eventSearchExecuteButton).setOnClickListener {
            searchEvents(this@EventSearchActivity)
        }
    }

    /**
     * Clearing the listener stops query results from reaching this destroyed instance. Removing
     * the process observer stops ON_STOP from finishing it later.
     */
    override fun onDestroy() {
        super.onDestroy()

        RjControlSearch.getInstance().setEventLoadedListener(null)

        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
    }
}
