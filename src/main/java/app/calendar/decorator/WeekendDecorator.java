/*
 * Colors Saturdays and Sundays with the theme's sub-icon color, finding the weekday by loading
 * each shown date into a java.util.Calendar.
 */
package app.calendar.decorator;

import android.content.Context;
import android.text.style.ForegroundColorSpan;

import app.site.ui.SiteIconHelper;
import com.zennenor.android.inexmobileplus.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Calendar;
import java.util.Locale;

import org.threeten.bp.LocalDate;

public final class WeekendDecorator implements DayViewDecorator {

    public final Context context;

    public WeekendDecorator(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldDecorate(CalendarDay calendarDay) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        LocalDate date = calendarDay.getDate();
        // The month goes in 0-based, so a March day is set as 2. Only the date fields are set; the
        // time fields keep the current time, which does not change DAY_OF_WEEK.
        calendar.set(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // DAY_OF_WEEK values are fixed constants, so the result does not depend on the locale's
        // first day of the week.
        return calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
    }

    @Override
    public void decorate(DayViewFacade facade) {
        facade.addSpan(new ForegroundColorSpan(SiteIconHelper.INSTANCE.resolveThemeAttr(context, R.attr.RC_listCellSubIcon)));
    }
}
