package app.calendar.decorator;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import b.l.a.h;
import b.l.a.i_2;
import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.rasmobile.util.App;
import com.zennenor.android.redx.rp.RpStruct;
import com.prolificinteractive.materialcalendarview.CalendarDay;

public final class SingleDateDecorator implements h {

    public final RpStruct.Date date;

    public SingleDateDecorator(RpStruct.Date date) {
        this.date = date;
    }

    @Override
    public boolean a(CalendarDay calendarDay) {
        return date.getYear() == calendarDay.d.d_3
                && date.getMonth() == calendarDay.d.e
                && date.getDay() == calendarDay.d.f;
    }

    @Override
    public void a(i_2 facade) {
        Drawable drawable = ContextCompat.getDrawable(App.instance.getApplicationContext(),
                R.drawable.style_calendar_select_bacground);
        if (drawable == null) {
            throw new NullPointerException();
        }
        facade.c = drawable;
        facade.a = true;
    }
}
