/*
 * Time-picker listener that, on every time change, resets the from/to date and time views of the
 * event search screen to the normal typeface. The changed date value is ignored. The views come
 * from the activity's findViewCached and are cast to TextView, so those ids must point at TextView
 * widgets.
 */
package app.events;

import android.graphics.Typeface;
import android.widget.TextView;

import app.resource.ids.ViewIds;

import com.zennenor.android.rasmobile.play.EventSearchActivity;

import picker.listener.OnTimeChangedListener;

public final class EventSearchTimeStyler implements OnTimeChangedListener
{
    public final EventSearchActivity activity;

    @Override
    public final void onTimeChanged (final Object date)
    {
        // 날짜 및 시간 표시 요소의 폰트 스타일 되돌림
        ((TextView) activity.findViewCached(ViewIds.eventSearchTimeFromDate)).setTypeface(null, Typeface.NORMAL);
        ((TextView) activity.findViewCached(ViewIds.eventSearchTimeFromTime)).setTypeface(null, Typeface.NORMAL);
        ((TextView) activity.findViewCached(ViewIds.eventSearchTimeToDate)).setTypeface(null, Typeface.NORMAL);
        ((TextView) activity.findViewCached(ViewIds.eventSearchTimeToTime)).setTypeface(null, Typeface.NORMAL);
    }

    public EventSearchTimeStyler (EventSearchActivity activity)
    {
    super();
    this.activity = activity;
    }
}
