/*
 * Forwards a row click to the adapter's clickListener with the channel id that was fixed when the
 * row was bound, reaching the adapter through the holder.
 */
package app.widget.config;

import android.view.View;

public final class ChannelClickListener implements View.OnClickListener {

    public final int channelId;
    public final ChannelAdapter.ChannelViewHolder holder;

    @Override
    public final void onClick(View v) {
        holder.adapter.clickListener.onItemClick(channelId);
    }

    public ChannelClickListener(ChannelAdapter.ChannelViewHolder holder, int channelId) {
        this.holder = holder;
        this.channelId = channelId;
    }
}
