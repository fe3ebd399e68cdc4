/*
 * A small replacement for material-calendarview 2.x (com.prolificinteractive), a library the
 * registry does not serve: only the members the app calls.
 */
package com.prolificinteractive.materialcalendarview;

public interface OnDateSelectedListener {
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
