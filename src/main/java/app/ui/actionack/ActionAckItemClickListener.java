/*
 * Click handler for one action-ack row that keeps the row's bound position and, on click, passes
 * it to the owning adapter's listener as it is at that moment, doing nothing if none is set.
 */
package app.ui.actionack;

import android.view.View;

public final class ActionAckItemClickListener implements View.OnClickListener {
    public final ActionAckAdapter.ActionAckViewHolder holder;
    public final int position;

    public ActionAckItemClickListener(ActionAckAdapter.ActionAckViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        ActionAckAdapter.OnItemClickListener listener = holder.adapter.listener;
        if (listener != null) {
            listener.onItemClick(position);
        }
    }
}
