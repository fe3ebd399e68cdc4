/*
 * Marks each calendar day that appears in a given list of dates with a dot in the theme's main
 * color. The calendar view asks shouldDecorate about every day it shows, and decorate supplies the
 * span for the days that match.
 */
package app.calendar.decorator;

import android.content.Context;

import app.site.ui.SiteIconHelper;
import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.redx.rp.RpStruct;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.ArrayList;

public final class EventDayDecorator implements DayViewDecorator {

    public final Context context;
    public final ArrayList<RpStruct.Date> dates;
    public final float size;

    public EventDayDecorator(Context context, ArrayList<RpStruct.Date> dates, float size) {
        this.context = context;
        this.dates = dates;
        this.size = size;
    }

    @Override
    public boolean shouldDecorate(CalendarDay calendarDay) {
        // Linear scan that stops at the first match, so an empty list decorates no day. The month
        // is compared with getMonthValue(), which runs from 1 to 12, so March must be stored as 3.
        for (RpStruct.Date date : dates) {
            if (date.getYear() == calendarDay.getDate().getYear()
                    && date.getMonth() == calendarDay.getDate().getMonthValue()
                    && date.getDay() == calendarDay.getDate().getDayOfMonth()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void decorate(DayViewFacade facade) {
        facade.addSpan(new DotSpan(size,
                SiteIconHelper.INSTANCE.resolveThemeAttr(context, R.attr.RC_main)));
    }
}
