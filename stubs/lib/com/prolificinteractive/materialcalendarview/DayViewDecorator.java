/*
 * A small replacement for material-calendarview 2.x (com.prolificinteractive), a library the
 * registry does not serve: only the members the app calls.
 */
package com.prolificinteractive.materialcalendarview;

/** Decorates the days it accepts, through a DayViewFacade. */
public interface DayViewDecorator {
    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
