/*
 * Shows devices whose primary keys are held in infoIds, in list order. Each bind looks its device
 * up in DeviceRepository and shows the device's name and address. A click goes through
 * InfoClickListener to clickListener with that device's key.
 */
package app.widget.config;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resource.ids.ViewIds;
import app.ras.device.DeviceEntry;
import app.ras.device.DeviceRepository;

import com.zennenor.android.inexmobileplus.R;

import java.util.ArrayList;

public final class InfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final InfoAdapter.OnInfoClickListener clickListener;
    /**
     * Positions index this list directly, so its size is the item count.
     */
    public final ArrayList<Integer> infoIds;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InfoAdapter.InfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_widget_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final InfoAdapter.InfoViewHolder viewHolder = (InfoAdapter.InfoViewHolder)holder;

        final int infoId = infoIds.get(position);

        // The lookup runs on every bind, so rows show the repository's current data.
        final DeviceEntry info = DeviceRepository.INSTANCE.findByPrimaryKey(infoId);

        // Rows for new devices get no text and no click listener; a recycled holder's are cleared.
        if (!DeviceRepository.INSTANCE.isNewDevice(info)) {
            viewHolder.titleView.setText(info.name);
            viewHolder.detailView.setText(info.address);

            // A fresh listener per bind carries this row's key, replacing one left on a recycled
            // holder.
            viewHolder.itemView.setOnClickListener(new InfoClickListener(viewHolder, infoId));
        } else {
            viewHolder.titleView.setText("");
            viewHolder.detailView.setText("");
            viewHolder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return infoIds.size();
    }

    public InfoAdapter(InfoAdapter.OnInfoClickListener clickListener, ArrayList<Integer> infoIds) {
        this.clickListener = clickListener;
        this.infoIds = infoIds;
    }

    //<editor-fold desc="@CLASS OnInfoClickListener{interface}" defaultstate="collapsed">

    public interface OnInfoClickListener {

        void onItemClick(int infoId);
    }

    //</editor-fold>

    //<editor-fold desc="@CLASS InfoViewHolder{final}" defaultstate="collapsed">

    public final class InfoViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;
        public final TextView detailView;

        /**
         * Holding the adapter lets InfoClickListener reach clickListener from the holder alone.
         */
        final InfoAdapter adapter = InfoAdapter.this;

        public InfoViewHolder(View view) {
            super(view);

            // Both rows and ChannelAdapter rows use the same item layout; the first info view
            // holds the name.
            titleView = view.findViewById(ViewIds.firstInfoView);

            // The second info view holds the address.
            detailView = view.findViewById(ViewIds.secondInfoView);
        }
    }

    //</editor-fold>
}
