/*
 * Shows a list of RpStruct.Event records as RecyclerView rows inflated from a layout id given by
 * the caller. onBindViewHolder chooses the name, label and device texts by event type and attaches
 * a fresh EventClickListener. That listener reaches back through EventViewHolder.getParentAdapter
 * to the adapter's OnEventClickListener. The events list is read directly on every count and bind,
 * so whoever changes it must notify the adapter.
 */
package app.events;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.resource.ids.ViewIds;
import app.site.ui.ChannelNames;

import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.redx.rp.RpStruct;
import com.zennenor.android.redx.rp.RpType;

import java.util.ArrayList;

import kotlin.text.StringsKt;

public final class EventListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public final Context context;
    public final OnEventClickListener itemClickListener;
    /**
     * Stored as passed in, without copying, so outside changes to this list show up here.
     */
    public final ArrayList<RpStruct.Event> events;
    public final int layoutId;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(this.layoutId, parent, false);
        return new EventViewHolder(view);
    }

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder holder, int position)
    {
        EventViewHolder eventHolder = (EventViewHolder) holder;
        RpStruct.Event event = this.events.get(position);
        // For type 100000000 the label becomes the name and the device name goes in the label
        // view, while the device view is cleared and hidden.
        if (event.getType() == 100000000)
        {
            eventHolder.nameView.setText(event.getLabel());
            eventHolder.labelView.setText(event.getDeviceName());
            eventHolder.deviceView.setText("");
            eventHolder.deviceView.setVisibility(View.GONE);
        }
        else
        {
            // forNumber gives null for numbers with no enum constant. Such events are named with
            // the RS_EVENT text plus the number, so type 999 gives that text followed by " (999)".
            RpType.REvent rEvent = RpType.REvent.forNumber(event.getType());
            String name;
            if (rEvent != null)
            {
                name = ChannelNames.eventName(rEvent);
            }
            else
            {
                name = String.format("%s (%d)", this.context.getString(R.string.RS_EVENT), event.getType());
            }
            eventHolder.nameView.setText(name);

            eventHolder.deviceView.setText(event.getDeviceName());
            // Hidden when the device name is empty or only whitespace.
            eventHolder.deviceView.setVisibility(!StringsKt.isBlank(event.getDeviceName()) ? View.VISIBLE : View.GONE);
            String label = "";
            // Enum compareTo follows declaration order, so every constant declared from
            // REVENT_ANPR_ON through REVENT_ANPR_WHITE_LIST_OFF shows the label, a newline and the
            // plate.
            if (rEvent != null && rEvent.compareTo(RpType.REvent.REVENT_ANPR_ON) >= 0 && rEvent.compareTo(RpType.REvent.REVENT_ANPR_WHITE_LIST_OFF) <= 0)
            {
                label = event.getLabel() + "\n " + event.getAnprPlate();
            }
            else
            {
                if (rEvent == RpType.REvent.REVENT_NETWORK_ALARM_OFF || rEvent == RpType.REvent.REVENT_NETWORK_ALARM_ON)
                {
                    label = ChannelNames.eventDetail(event.getType(), event.getLabel(), event.getIotUserType(), event.getIotConvertString());
                }
                else
                {
                    // Self-guard on/off events keep an empty label, while an unknown type (rEvent
                    // null) falls through to the raw label.
                    if (rEvent != RpType.REvent.REVENT_SELF_GUARD_ON && rEvent != RpType.REvent.REVENT_SELF_GUARD_OFF)
                    {
                        label = event.getLabel();
                    }
                }
            }
            eventHolder.labelView.setText(label);
        }
        eventHolder.dateTimeView.setText(ChannelNames.formatDateTime(event.getDateTime()));
        // Each rebind replaces the listener, so a recycled row reports the event it currently
        // shows.
        eventHolder.itemView.setOnClickListener(new EventClickListener(eventHolder, event));
    }

    public interface OnEventClickListener
    {
        void onEventClick(RpStruct.Event event);
    }

    public EventListAdapter (Context context, OnEventClickListener itemClickListener, ArrayList<RpStruct.Event> events, int layoutId)
    {
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.events = events;
        this.layoutId = layoutId;
    }

    @Override
    public int getItemCount()
    {
        return this.events.size();
    }

    public final class EventViewHolder extends RecyclerView.ViewHolder
    {
        public AppCompatTextView nameView;
        public AppCompatTextView labelView;
        public AppCompatTextView dateTimeView;
        public AppCompatTextView deviceView;

        /**
         * The four text views are found once per holder, so later binds skip the hierarchy search.
         */
        public EventViewHolder(View itemView)
        {
            super(itemView);
            this.nameView = (AppCompatTextView) itemView.findViewById(ViewIds.eventItemName);
            this.dateTimeView = (AppCompatTextView) itemView.findViewById(ViewIds.eventItemDateTime);
            this.labelView = (AppCompatTextView) itemView.findViewById(ViewIds.eventItemLabel);
            this.deviceView = (AppCompatTextView) itemView.findViewById(ViewIds.eventItemDevice);
        }

        // gives the click listener access to the owning adapter
        public EventListAdapter getParentAdapter()
        {
            return EventListAdapter.this;
        }
    }
}
