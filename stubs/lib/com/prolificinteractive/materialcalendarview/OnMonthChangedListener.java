/*
 * A small replacement for material-calendarview 2.x (com.prolificinteractive), a library the
 * registry does not serve: only the members the app calls.
 */
package com.prolificinteractive.materialcalendarview;

/** Told the first day of the month the calendar now shows. */
public interface OnMonthChangedListener {
    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
