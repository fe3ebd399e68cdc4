package app.calendar.decorator;

import android.content.Context;
import android.text.style.ForegroundColorSpan;

import app.site.ui.SiteIconHelper;
import b.l.a.h;
import b.l.a.i_2;
import com.zennenor.android.inexmobileplus.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.Calendar;
import java.util.Locale;

import r.a.a.e;

public final class WeekendDecorator implements h {

    public final Context context;

    public WeekendDecorator(Context context) {
        this.context = context;
    }

    @Override
    public boolean a(CalendarDay calendarDay) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        e date = calendarDay.d;
        calendar.set(date.d_3, date.e - 1, date.f);
        return calendar.get(Calendar.DAY_OF_WEEK) == 7 || calendar.get(Calendar.DAY_OF_WEEK) == 1;
    }

    @Override
    public void a(i_2 facade) {
        facade.a(new ForegroundColorSpan(SiteIconHelper.instance.resolveThemeAttr(context, R.attr.RC_listCellSubIcon)));
    }
}
