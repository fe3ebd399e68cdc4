package app.calendar.decorator;

import android.content.Context;

import app.site.ui.SiteIconHelper;
import b.l.a.h;
import b.l.a.i_2;
import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.redx.rp.RpStruct;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;

public final class EventDayDecorator implements h {

    public final Context context;
    public final ArrayList<RpStruct.Date> dates;
    public final float size;

    public EventDayDecorator(Context context, ArrayList<RpStruct.Date> dates, float size) {
        this.context = context;
        this.dates = dates;
        this.size = size;
    }

    @Override
    public boolean a(CalendarDay calendarDay) {
        for (RpStruct.Date date : dates) {
            if (date.getYear() == calendarDay.d.d_3
                    && date.getMonth() == calendarDay.d.e
                    && date.getDay() == calendarDay.d.f) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void a(i_2 facade) {
        facade.a(new b.l.a.b0.a(size,
                SiteIconHelper.instance.resolveThemeAttr(context, R.attr.RC_main)));
    }
}
