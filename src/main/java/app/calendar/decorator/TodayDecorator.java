/*
 * Colors the current day's number in the theme's main color, reading the device clock and default
 * locale again on every check.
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

public final class TodayDecorator implements DayViewDecorator {

    public final Context context;

    public TodayDecorator(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldDecorate(CalendarDay calendarDay) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // Calendar.MONTH counts from 0 while getMonthValue() counts from 1, hence the minus one:
        // in March Calendar.MONTH is 2 and getMonthValue() is 3, and 3 - 1 = 2.
        return calendar.get(Calendar.YEAR) == calendarDay.getDate().getYear()
                && calendar.get(Calendar.MONTH) == calendarDay.getDate().getMonthValue() - 1
                && calendar.get(Calendar.DAY_OF_MONTH) == calendarDay.getDate().getDayOfMonth();
    }

    @Override
    public void decorate(DayViewFacade facade) {
        // Only the text color changes; the day's background is not touched here.
        facade.addSpan(new ForegroundColorSpan(SiteIconHelper.INSTANCE.resolveThemeAttr(context, R.attr.RC_main)));
    }
}
