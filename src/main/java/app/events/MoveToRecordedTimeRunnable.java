/*
 * Single shared runnable that acts when ConnectionSession holds a set date-time. It asks
 * RjControlSearch to move playback to that time, passing the UTC and local flags, and then resets
 * the session's time data to a zero date, cleared flags and zero offset. A positive timeOffset is
 * first subtracted, in seconds, through a Calendar.
 */
package app.events;

import com.zennenor.android.redx.control.RjControlSearch;
import com.zennenor.android.redx.rp.RpStruct;
import com.zennenor.android.redx.util.RpStructGenerator;

import app.session.ConnectionSession;

import java.util.Calendar;
import java.util.Locale;

public final class MoveToRecordedTimeRunnable implements Runnable
{
    public static final MoveToRecordedTimeRunnable INSTANCE;

    @Override
    public final void run()
    {
        if (!ConnectionSession.isDateTimeSet())
        {
            return;
        }

        RpStruct.DateTime dateTime = ConnectionSession.timeData.dateTime;
        int offset = ConnectionSession.timeData.timeOffset;

        // A stored 10:00:05 with offset 30 becomes 09:59:35, and crossing midnight rolls the date
        // back too. Zero or negative offsets leave the time unchanged.
        if (offset > 0)
        {
            Calendar cal = Calendar.getInstance(Locale.getDefault());
            // Calendar months count from 0, hence minus 1 here and plus 1 when reading back.
            cal.set(dateTime.getYear(), dateTime.getMonth() - 1, dateTime.getDay(), dateTime.getHour(), dateTime.getMinute(), dateTime.getSecond());
            cal.add(Calendar.SECOND, -offset);
            dateTime = RpStructGenerator.datetime(RpStructGenerator.date(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)),
                    RpStructGenerator.time(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND)));
        }

        RjControlSearch.getInstance().requestMoveToEx(dateTime, ConnectionSession.timeData.isUtc, ConnectionSession.timeData.isLocal);
        ConnectionSession.TimeData timeData = ConnectionSession.timeData;
        timeData.dateTime = RpStructGenerator.zeroDateTime();
        timeData.isUtc = false;
        timeData.isLocal = false;
        timeData.timeOffset = 0;
    }

    static
    {
        INSTANCE = new MoveToRecordedTimeRunnable();
    }
}
