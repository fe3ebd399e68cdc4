/*
 * Handles the results of an event search made again from the list screen. On the UI thread it
 * hides progress and updates the empty state. It then replaces the contents of the shared
 * EventSearchActivity.eventList with the new events and, if the list activity's adapter exists,
 * tells it to redraw.
 */
package app.events;

import androidx.recyclerview.widget.RecyclerView;

import com.zennenor.android.rasmobile.play.EventSearchActivity;
import com.zennenor.android.rasmobile.play.EventSearchListActivity;
import com.zennenor.android.redx.control.RjControlSearch;
import com.zennenor.android.redx.rp.RpStruct;

import java.util.List;

public final class EventSearchListLoadedListener implements RjControlSearch.EventLoadedListener
{
    public final EventSearchListActivity listActivity;

    @Override
    public final void onEventLoaded (final List<RpStruct.Event> events)
    {
        this.listActivity.runOnUiThread(new Runnable()
        {
            @Override
            public final void run()
            {
                listActivity.showProgress(false);
                // Runs before the shared list is cleared, so it receives the new result count and
                // the previous list's count.
                EventSearchListActivity.updateEmptyState(listActivity, events.size(), EventSearchActivity.eventList.size());

                EventSearchActivity.eventList.clear();
                EventSearchActivity.eventList.addAll(events);

                RecyclerView.Adapter eventAdapter = listActivity.eventAdapter;

                if (eventAdapter != null)
                {
                    eventAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public EventSearchListLoadedListener (EventSearchListActivity listActivity)
    {
        this.listActivity = listActivity;
    }
}
