/*
 * Shows a list of RpStruct.ActionAck entries in a RecyclerView, one layout_item_action_ack row per
 * entry. onCreateViewHolder inflates a row and wraps it in an ActionAckViewHolder, which looks up
 * the indicator image and three text views once. onBindViewHolder fills those views from the entry
 * at the position and picks theme colours by whether the user has checked it. Each bound row gets
 * its own ActionAckItemClickListener, which forwards the row's position to the adapter's public
 * listener field, so that field can be set after construction.
 */
package app.ui.actionack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.resource.ids.ViewIds;
import app.site.ui.ChannelNames;
import app.site.ui.SiteIconHelper;

import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.redx.rp.RpStruct;

import java.util.ArrayList;

public final class ActionAckAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference rather than copied, so callers that change this list must notify the
     * adapter for getItemCount and binding to stay in step.
     */
    public final ArrayList<RpStruct.ActionAck> actions;
    /**
     * Read when a row is clicked, not when it is bound, so setting it later still reaches rows
     * already on screen; while it is null, clicks do nothing.
     */
    public OnItemClickListener listener;
    /**
     * Used only to resolve theme colour attributes during binding.
     */
    public final Context context;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public ActionAckAdapter(final Context context, final ArrayList<RpStruct.ActionAck> actions) {
        this.context = context;
        this.actions = actions;
    }
    
    @Override
    public final int getItemCount() {
        return actions.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_action_ack, parent, false);
        return new ActionAckViewHolder(itemView);
    }

    /**
     * An inner class, so it captures the enclosing adapter; binding and click handling reach the
     * list, context and listener through that reference.
     */
    public final class ActionAckViewHolder extends RecyclerView.ViewHolder {
        public final ActionAckAdapter adapter;

        public AppCompatImageView indicatorImage;
        public AppCompatTextView nameText, dateTimeText, deviceText;

        public ActionAckViewHolder(final View itemView) {
            super(itemView);
            adapter = ActionAckAdapter.this;
            indicatorImage = itemView.findViewById(ViewIds.actionAckItemIndicatorImageView);
            nameText = itemView.findViewById(ViewIds.actionAckItemName);
            dateTimeText = itemView.findViewById(ViewIds.actionAckItemDateTime);
            deviceText = itemView.findViewById(ViewIds.actionAckItemDevice);
        }
    }
    
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder creates an ActionAckViewHolder for every
        // viewType.
        final ActionAckViewHolder viewHolder = (ActionAckViewHolder) holder;
        final RpStruct.ActionAck info = viewHolder.adapter.actions.get(position);

        if(!info.getIsUserChecked()){ //안읽음
            // Unchecked entries get their own name colour, a grey shared by date and device, and
            // the system background. Checked entries use one separator colour for all three texts.
            viewHolder.nameText.setTextColor(SiteIconHelper.INSTANCE.resolveThemeAttr(viewHolder.adapter.context, R.attr.RC_label06));

            int grayColor = SiteIconHelper.INSTANCE.resolveThemeAttr(viewHolder.adapter.context, R.attr.RC_label05);
            viewHolder.dateTimeText.setTextColor(grayColor);
            viewHolder.deviceText.setTextColor(grayColor);

            // Both branches set text colours and background because rows are recycled; a branch
            // that skipped one would leave the colour from the row's previous entry.
            viewHolder.itemView.setBackgroundColor(SiteIconHelper.INSTANCE.resolveThemeAttr(viewHolder.adapter.context, R.attr.RC_backSystem));
        } else {
            int disabledColor = SiteIconHelper.INSTANCE.resolveThemeAttr(viewHolder.adapter.context, R.attr.RC_seperator01);
            viewHolder.nameText.setTextColor(disabledColor);
            viewHolder.dateTimeText.setTextColor(disabledColor);
            viewHolder.deviceText.setTextColor(disabledColor);
            viewHolder.itemView.setBackgroundColor(SiteIconHelper.INSTANCE.resolveThemeAttr(viewHolder.adapter.context, R.attr.RC_searchBack));
        }

        // The indicator icon is chosen from the entry's request type and priority.
        SiteIconHelper.INSTANCE.setAckIcon(viewHolder.adapter.context, info.getReqType(), info.getPriority(), viewHolder.indicatorImage);
        viewHolder.nameText.setText(info.getEventName());
        viewHolder.dateTimeText.setText(ChannelNames.formatDateTime(info.getEventTime()));
        viewHolder.deviceText.setText(info.getDevice());

        // A new listener is made on every bind, so the position it carries is the one this row was
        // last bound to.
        viewHolder.itemView.setOnClickListener(new ActionAckItemClickListener(viewHolder, position));
    }
}
