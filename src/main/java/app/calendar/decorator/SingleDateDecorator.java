/*
 * Gives one fixed date the calendar's selection background drawable, matching year, month and day
 * of the month against each day the view checks.
 */
package app.calendar.decorator;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.rasmobile.util.App;
import com.zennenor.android.redx.rp.RpStruct;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

public final class SingleDateDecorator implements DayViewDecorator {

    public final RpStruct.Date date;

    public SingleDateDecorator(RpStruct.Date date) {
        this.date = date;
    }

    @Override
    public boolean shouldDecorate(CalendarDay calendarDay) {
        // Every field must match exactly, and the stored month is compared with the 1-based
        // getMonthValue(), so at most one visible day can match.
        return date.getYear() == calendarDay.getDate().getYear()
                && date.getMonth() == calendarDay.getDate().getMonthValue()
                && date.getDay() == calendarDay.getDate().getDayOfMonth();
    }

    @Override
    public void decorate(DayViewFacade facade) {
        Drawable drawable = ContextCompat.getDrawable(App.instance.getApplicationContext(),
                R.drawable.style_calendar_select_bacground);
        // A missing drawable resource fails right here with NullPointerException rather than
        // reaching setSelectionDrawable as null.
        if (drawable == null) {
            throw new NullPointerException();
        }
        facade.setSelectionDrawable(drawable);
    }
}
