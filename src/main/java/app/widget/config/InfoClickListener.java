/*
 * Forwards a row click to the adapter's clickListener with the device key that was fixed when the
 * row was bound.
 */
package app.widget.config;

import android.view.View;

public final class InfoClickListener implements View.OnClickListener {

    public final int infoId;
    public final InfoAdapter.InfoViewHolder holder;

    @Override
    public final void onClick(View v) {
        holder.adapter.clickListener.onItemClick(infoId);
    }

    public InfoClickListener(InfoAdapter.InfoViewHolder holder, int infoId) {
        this.holder = holder;
        this.infoId = infoId;
    }
}
