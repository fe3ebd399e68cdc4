/*
 * Shows camera channels from a TreeMap, one row per entry in ascending channel id order. Each
 * bound row displays the stored title, or a name from ChannelNames when that title is null or
 * empty. Each row also gets a ChannelClickListener, which reaches this adapter's clickListener
 * through the holder's adapter field and passes it the channel id.
 */
package app.widget.config;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resource.ids.ViewIds;
import app.site.ui.ChannelNames;

import com.zennenor.android.inexmobileplus.R;

import java.util.Iterator;
import java.util.TreeMap;

public final class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row positions follow the map's sorted key order, so the map must not change without the
     * adapter being notified.
     */
    public final TreeMap<Integer, String> channels;
    public final ChannelAdapter.OnChannelClickListener clickListener;
    public final Context context;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChannelAdapter.ChannelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_widget_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ChannelAdapter.ChannelViewHolder viewHolder = (ChannelAdapter.ChannelViewHolder)holder;

        // The channel id is the key at this position in the sorted key set.
        Integer channelKey = null;

        // Walking the key set maps a position to a key in linear time, e.g. keys {1, 4, 7} at
        // position 2 give 7.
        if (position >= 0) {
            Iterator<Integer> iterator = channels.keySet().iterator();
            int index = 0;

            while (iterator.hasNext()) {
                Integer key = iterator.next();

                if (index == position) {
                    channelKey = key;
                    break;
                }

                index++;
            }
        }

        // A negative position, or one at or past the map size, leaves the key null and throws.
        if (channelKey == null) {
            throw new IndexOutOfBoundsException("Collection doesn't contain element at index " + position + ".");
        }

        final int channelId = channelKey.intValue();

        CharSequence channelTitle = channels.get(channelId);

        // An empty or missing title falls back to a generated camera name for this id.
        if (channelTitle == null || channelTitle.length() == 0) {
            channelTitle = ChannelNames.cameraName(context, channelId);
        }

        viewHolder.titleView.setText(channelTitle);

        // A new listener per bind replaces any one left on a recycled row, so clicks report the
        // current channel.
        viewHolder.itemView.setOnClickListener(new ChannelClickListener(viewHolder, channelId));
    }

    @Override
    public int getItemCount() {
        // The count equals the number of map entries, so each position from 0 to size minus one
        // finds a key.
        return channels.size();
    }


    public ChannelAdapter(Context context, TreeMap<Integer, String> channels, ChannelAdapter.OnChannelClickListener clickListener) {
        this.context = context;
        this.channels = channels;
        this.clickListener = clickListener;
    }

    //<editor-fold desc="@CLASS OnChannelClickListener{interface}" defaultstate="collapsed">

    public interface OnChannelClickListener {

        void onItemClick(int channelId);
    }

    //</editor-fold>

    //<editor-fold desc="@CLASS ChannelViewHolder{final}" defaultstate="collapsed">

    public final class ChannelViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;

        /**
         * Holding the adapter lets ChannelClickListener reach clickListener from the holder alone.
         */
        final ChannelAdapter adapter = ChannelAdapter.this;

        public ChannelViewHolder(View view) {
            super(view);

            titleView = view.findViewById(ViewIds.firstInfoView);
        }
    }

    //</editor-fold>
}
