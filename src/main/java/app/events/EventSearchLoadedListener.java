/*
 * Handles the results of an event search started from the search screen. On the UI thread it hides
 * progress. An empty result shows a toast and leaves the shared event list untouched. Otherwise
 * EventSearchActivity.eventList is refilled and EventSearchListActivity is opened to show it.
 */
package app.events;

import android.content.Intent;
import android.widget.Toast;

import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.rasmobile.play.EventSearchActivity;
import com.zennenor.android.rasmobile.play.EventSearchListActivity;
import com.zennenor.android.redx.control.RjControlSearch;
import com.zennenor.android.redx.rp.RpStruct;

import java.util.List;

public final class EventSearchLoadedListener implements RjControlSearch.EventLoadedListener
{
    public final EventSearchActivity activity;

    @Override
    public final void onEventLoaded (final List<RpStruct.Event> events)
    {
        this.activity.runOnUiThread(new Runnable()
        {
            @Override
            public final void run()
            {
                activity.showProgress(false);

                if (events.size() == 0)
                {
                    Toast.makeText(activity, activity.getString(R.string.RS_NO_EVENT_DATA), Toast.LENGTH_SHORT).show();
                    return;
                }

                EventSearchActivity.eventList.clear();
                EventSearchActivity.eventList.addAll(events);
                Intent intent = new Intent(activity, EventSearchListActivity.class);
                // REORDER_TO_FRONT brings an already running list activity forward instead of
                // stacking a new one, and 113 is the request code returned with its result.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivityForResult(intent, 113);
            }
        });
    }

    public EventSearchLoadedListener (EventSearchActivity activity)
    {
        this.activity = activity;
    }
}
