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

public final class TodayDecorator implements h {

    public final Context context;

    public TodayDecorator(Context context) {
        this.context = context;
    }

    @Override
    public boolean a(CalendarDay calendarDay) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        return calendar.get(Calendar.YEAR) == calendarDay.d.d_3
                && calendar.get(Calendar.MONTH) == calendarDay.d.e - 1
                && calendar.get(Calendar.DAY_OF_MONTH) == calendarDay.d.f;
    }

    @Override
    public void a(i_2 facade) {
        facade.a(new ForegroundColorSpan(SiteIconHelper.instance.resolveThemeAttr(context, R.attr.RC_main)));
    }
}
