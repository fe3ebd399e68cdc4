/*
 * Click listener for one event row that passes its bound event to the owning adapter's
 * OnEventClickListener, which it reaches through the view holder.
 */
package app.events;

import android.view.View;

import com.zennenor.android.redx.rp.RpStruct;

public final class EventClickListener implements View.OnClickListener
{
    public final EventListAdapter.EventViewHolder holder;
    public final RpStruct.Event event;

    @Override
    public final void onClick (View view)
    {
        holder.getParentAdapter().itemClickListener.onEventClick(this.event);
    }

    public EventClickListener (EventListAdapter.EventViewHolder holder, RpStruct.Event event)
    {
        super();
        this.holder = holder;
        this.event = event;
    }
}
