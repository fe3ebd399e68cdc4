/*
 * Shows RootDevice rows in a RecyclerView and keeps the caller's list ordered with favorites
 * first. A device counts as a favorite when its guid is in the allowed-user set of the DeviceEntry
 * found by groupId, and DeviceRepository is asked again on every sort and every bind. Binding
 * fills the name, the star and the type icon. A star click edits that set, saves the repository,
 * re-sorts the list in place and redraws every row. Live and play taps go straight to the
 * DeviceListener.
 */
package app.inex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resource.ids.ViewIds;
import app.ras.device.DeviceEntry;
import app.ras.device.DeviceRepository;
import app.site.ui.SiteIconHelper;

import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.redx.rp.RpStruct.RootDevice;

import java.util.ArrayList;
import java.util.Collections;

public final class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context            context;
    public final DeviceListener     listener;
    /**
     * Stored as given rather than copied, so every in-place sort also reorders the caller's list.
     */
    public final ArrayList<RootDevice> devices;
    public final int                groupId;
    /**
     * When true, getItemCount and onBindViewHolder read filteredDevices instead of devices, and
     * bindDevice hides the favorite star.
     */
    public       boolean            filtering;
    /**
     * Starts empty and nothing in this class fills it, so whoever sets filtering to true must also
     * fill this list.
     */
    public       ArrayList<RootDevice> filteredDevices;

    public DeviceAdapter(final Context context,
                         final DeviceListener listener,
                         final int groupId,
                         final ArrayList<RootDevice> devices) {
        super();
        this.context = context;
        this.listener = listener;
        this.groupId = groupId;
        this.devices = devices;

        this.filteredDevices = new ArrayList();
        // Sorting here means the very first layout pass already shows favorites first.
        this.sortFavoritesFirst();
    }

    /** 공통함수 (public) ********************************************************************************* */
    @Override
    public int getItemCount() {
        // Count and binding both choose the list from the same flag at call time, so flipping
        // filtering needs a data-set refresh to keep count and positions in step.
        ArrayList<RootDevice> displayList = this.filtering
                ? this.filteredDevices : this.devices;
        return displayList.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {
        ArrayList<RootDevice> displayList = this.filtering
                ? this.filteredDevices : this.devices;
        RootDevice device = displayList.get(i);
        // The cast always holds because onCreateViewHolder only ever builds DeviceViewHolder
        // instances.
        DeviceViewHolder deviceViewHolder = (DeviceViewHolder) viewHolder;
        deviceViewHolder.bindDevice(device);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        // The parent is passed so the item layout's params apply, while attachToRoot stays false
        // because RecyclerView attaches the row itself.
        View view = layoutInflater.inflate(R.layout.layout_item_inex_device, viewGroup, false);

        return new DeviceViewHolder(view);
    }

    /**
     * Splits devices into favorites and others, sorts each half by name and writes them back with
     * favorites first; for example C (favorite), A, B (favorite) gives favorites B, C and others
     * A, so the list becomes B, C, A.
     */
    public final void sortFavoritesFirst(){
        ArrayList<RootDevice> favorites = new ArrayList();
        ArrayList<RootDevice> others = new ArrayList();

        for(RootDevice device : this.devices){
            if (DeviceRepository.INSTANCE.isAllowedUser(this.groupId, device.getGuidString()))
                favorites.add(device);
            else
                others.add(device);
        }

        // A half with zero or one item is already in order, so a comparator is only built for two
        // or more.
        if(favorites.size() > 1)
            Collections.sort(favorites, new DeviceSortComparator<>(0));

        if(others.size() > 1)
            Collections.sort(others, new DeviceSortComparator<>(1));

        // Clearing and refilling keeps the same list object, which both this adapter and the
        // caller hold.
        this.devices.clear();
        this.devices.addAll(favorites);
        this.devices.addAll(others);
    }

    /** Inner class ********************************************************************************* */
    public interface DeviceListener {
        /**
         * Receives the device that was bound to the tapped row, and onPlayClicked is delivered the
         * same way.
         */
        void onLiveClicked(final RootDevice device);
        void onPlayClicked(final RootDevice device);
    }

    /**
     * Looks up the row's five views once per holder, and bindDevice rewrites all of them for
     * whichever device the recycled row shows next.
     */
    public final class DeviceViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView iconImage;
        public AppCompatTextView  titleText;
        public AppCompatImageView liveButton;
        public AppCompatImageView playButton;
        public AppCompatImageView favoriteImage;

        public DeviceViewHolder(final View view) {
            super(view);
            this.iconImage     = view.findViewById(ViewIds.inexDevicIcon);
            this.titleText     = view.findViewById(ViewIds.inexDeviceTitle);
            this.liveButton    = view.findViewById(ViewIds.inexDeviceLiveButton);
            this.playButton    = view.findViewById(ViewIds.inexDevicePlayButton);
            this.favoriteImage = view.findViewById(ViewIds.inexDeviceFavoriteImage);
        }

        public final void bindDevice(final RootDevice device) {
            String deviceName = device.getName();

            // Only the exact text <no name> gets the address appended, so a device with that name
            // and address A is shown as "<no name> - A".
            if(deviceName.compareTo("<no name>") == 0) {
                StringBuilder deviceNameSb = new StringBuilder(deviceName);
                deviceNameSb.append(String.format(" - %s", device.getDeviceInfo().getAddress()));
                deviceName = deviceNameSb.toString();
            }

            this.titleText.setText(deviceName);

            // Each branch sets both the drawable and the tint, so a recycled row never keeps the
            // previous device's star state.
            if(DeviceRepository.INSTANCE.isAllowedUser(groupId, device.getGuidString())){
                this.favoriteImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_01_list_cell_favorite_on));
                this.favoriteImage.setColorFilter(SiteIconHelper.INSTANCE.resolveThemeAttr(context, R.attr.RC_main));
            }else{
                this.favoriteImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_01_list_cell_favorite_off));
                this.favoriteImage.setColorFilter(SiteIconHelper.INSTANCE.resolveThemeAttr(context, R.attr.RC_listCellIcon));
            }

            SiteIconHelper.INSTANCE.setSiteIcon(device.getDeviceType().getNumber()
                    , this.iconImage
                    , SiteIconHelper.RoundType.ROUND_TYPE_SMALL);

            // INVISIBLE rather than GONE keeps the star's space, so the row layout does not shift
            // when filtering starts or stops.
            if(filtering)
                this.favoriteImage.setVisibility(View.INVISIBLE);
            else
                this.favoriteImage.setVisibility(View.VISIBLE);

            // Listeners are set again on every bind because holders are recycled, and each new
            // listener captures the device now shown.
            this.favoriteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    // 즐겨찾기 토글: 그룹이 수정 가능할 때만 변경 후 저장
                    if(DeviceRepository.INSTANCE.isAllowedUser(groupId, device.getGuidString())){
                        // Unfavoriting removes the guid from the group's allowed-user set and
                        // saves, but only when isNewDevice reports the group as not new; otherwise
                        // the set is left as it is.
                        DeviceRepository repository = DeviceRepository.INSTANCE;
                        String guid = device.getGuidString();
                        if (repository.isAllowedUser(groupId, guid)) {
                            DeviceEntry group = repository.findByPrimaryKey(groupId);
                            if (!repository.isNewDevice(group)) {
                                group.allowedUsers.remove(guid);
                                repository.saveDevices();
                            }
                        }
                    }else{
                        // Favoriting adds the guid under the same isNewDevice guard before saving.
                        DeviceRepository repository = DeviceRepository.INSTANCE;
                        String guid = device.getGuidString();
                        if (!repository.isAllowedUser(groupId, guid)) {
                            DeviceEntry group = repository.findByPrimaryKey(groupId);
                            if (!repository.isNewDevice(group)) {
                                group.allowedUsers.add(guid);
                                repository.saveDevices();
                            }
                        }
                    }

                    // The list is re-sorted and fully redrawn even when the guard skipped the
                    // change, because a toggle can move the device into the other half and shift
                    // many positions at once.
                    sortFavoritesFirst();

                    notifyDataSetChanged();
                }
            });

            this.liveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    // Passes the device captured at this bind, which is the one the row shows now.
                    listener.onLiveClicked(device);
                }
            });

            this.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    listener.onPlayClicked(device);
                }
            });
        }
    }
}
