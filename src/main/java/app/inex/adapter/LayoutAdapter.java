/*
 * Shows RootLayout rows in a RecyclerView and keeps the caller's list ordered with favorites
 * first, each half sorted by name. A layout counts as a favorite when its name is in the
 * blocked-user set of the DeviceEntry found by groupId. Binding sets the title and star, plus an
 * icon chosen from the grid size, which is derived from the layout's child device count, and from
 * the app's theme mode. A star click edits that set, saves the repository, re-sorts in place and
 * redraws every row. Live and play taps go to the LayoutListener.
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
import app.site.ui.GridLayout2;
import app.site.ui.SiteIconHelper;

import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.rasmobile.util.App;
import com.zennenor.android.redx.rp.RpStruct.RootLayout;

import java.util.ArrayList;
import java.util.Collections;

import kotlin.NoWhenBranchMatchedException;

public final class LayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int               groupId;
    public final Context           context;
    public final LayoutListener    listener;
    /**
     * Stored as given, so each in-place sort also reorders the caller's list.
     */
    public final ArrayList<RootLayout> layouts;
    /**
     * Starts empty and is never filled here; it is only read while filtering is true.
     */
    public       ArrayList<RootLayout> filteredLayouts;
    /**
     * When true, count and binding read filteredLayouts instead of layouts, and the star is
     * hidden.
     */
    public       boolean           filtering;

    public LayoutAdapter(final Context context,
                         final LayoutListener listener,
                         final int groupId,
                         final ArrayList<RootLayout> layouts) {
        super();
        this.context = context;
        this.listener = listener;
        this.groupId = groupId;
        this.layouts = layouts;

        this.filteredLayouts = new ArrayList();
        // Sorting here gives the favorites-first order before the first bind.
        this.sortFavoritesFirst();
    }

    @Override
    public int getItemCount() {
        // Count and binding choose the list by the same flag at call time, so flipping filtering
        // needs a data-set refresh to keep them in step.
        ArrayList<RootLayout> displayList = this.filtering
                ? this.filteredLayouts : this.layouts;
        return displayList.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {
        ArrayList<RootLayout> displayList = this.filtering
                ? this.filteredLayouts : this.layouts;
        RootLayout layout = displayList.get(i);
        // onCreateViewHolder only builds LayoutViewHolder instances, so this cast always holds.
        LayoutViewHolder layoutViewHolder = (LayoutViewHolder) viewHolder;
        layoutViewHolder.bindLayout(layout);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        // The parent supplies the layout params without attaching; RecyclerView attaches the row
        // itself.
        View view = layoutInflater.inflate(R.layout.layout_item_inex_layout, viewGroup, false);

        return new LayoutViewHolder(view);
    }

    /**
     * Favorites are keyed by layout name, so two layouts with the same name are favorites
     * together; for example Z (favorite), M, A becomes favorites Z and others A, M, giving Z, A,
     * M.
     */
    public final void sortFavoritesFirst(){
        ArrayList<RootLayout> favorites = new ArrayList();
        ArrayList<RootLayout> others = new ArrayList();

        for(RootLayout layout : this.layouts){
            if (DeviceRepository.INSTANCE.isBlockedUser(this.groupId, layout.getName()))
                favorites.add(layout);
            else
                others.add(layout);
        }

        if(favorites.size() > 1)
            Collections.sort(favorites, new LayoutSortComparator<>(0));

        if(others.size() > 1)
            Collections.sort(others, new LayoutSortComparator<>(1));

        // Clearing and refilling keep the same list object that the caller also holds.
        this.layouts.clear();
        this.layouts.addAll(favorites);
        this.layouts.addAll(others);
    }

    public interface LayoutListener {
        /**
         * Receives the layout captured when the tapped row was bound, and onPlayClicked is
         * delivered the same way.
         */
        void onLiveClicked(final RootLayout layout);
        void onPlayClicked(final RootLayout layout);
    }

    /**
     * Caches the row's five views once, and bindLayout rewrites all of them for each layout the
     * recycled row shows.
     */
    public final class LayoutViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView iconImage;
        public AppCompatTextView titleText;
        public AppCompatImageView favoriteImage;
        public AppCompatImageView liveButton;
        public AppCompatImageView playButton;

        public LayoutViewHolder(final View view) {
            super(view);
            this.iconImage = view.findViewById(ViewIds.inexLayoutIconImage);
            this.titleText = view.findViewById(ViewIds.inexLayoutTitle);
            this.favoriteImage = view.findViewById(ViewIds.inexLayoutFavoriteImage);
            this.liveButton = view.findViewById(ViewIds.inexLayoutLiveButton);
            this.playButton = view.findViewById(ViewIds.inexLayoutPlayButton);
        }

        public final void bindLayout(final RootLayout layout) {
            // The name shown here is also the key used for the favorite check and the toggle
            // below.
            this.titleText.setText(layout.getName());

            // Each branch sets both the drawable and the tint, so a recycled row never keeps the
            // previous layout's star state.
            if(DeviceRepository.INSTANCE.isBlockedUser(groupId, layout.getName())){
                this.favoriteImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_01_list_cell_favorite_on));
                this.favoriteImage.setColorFilter(SiteIconHelper.INSTANCE.resolveThemeAttr(context, R.attr.RC_main));
            }else{
                this.favoriteImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_01_list_cell_favorite_off));
                this.favoriteImage.setColorFilter(SiteIconHelper.INSTANCE.resolveThemeAttr(context, R.attr.RC_listCellIcon));
            }

            // Writes a static field shared through GridLayout2 on every bind, before the grid size
            // is looked up.
            GridLayout2.layoutType = GridLayout2.LayoutType.LAYOUT_TYPE_LIVE;
            // The grid size comes from the child device count and drives both switches below.
            GridLayout2.GridSize gridSize = GridLayout2.layoutForCount(layout.getChildDevicesCount());

            // gridSize 순서: 1x1, 2x2, 3x3, 4x4
            switch (gridSize) {
                case LAYOUT_1X1:
                    this.iconImage.setImageResource(R.drawable.ic_01_list_layout_1x1);
                    break;
                case LAYOUT_2X2:
                    this.iconImage.setImageResource(R.drawable.ic_01_list_layout_2x2);
                    break;
                case LAYOUT_3X3:
                    this.iconImage.setImageResource(R.drawable.ic_01_list_layout_3x3);
                    break;
                case LAYOUT_4X4:
                    this.iconImage.setImageResource(R.drawable.ic_01_list_layout_4x4);
                    break;
            }

            // The small rounded background together with clipToOutline crops the icon image to a
            // rounded outline.
            this.iconImage.setBackground(SiteIconHelper.INSTANCE.getRoundBackground(SiteIconHelper.RoundType.ROUND_TYPE_SMALL));
            this.iconImage.setClipToOutline(true);

            // The theme mode is read at bind time, so rows bound before a theme change keep their
            // old image until they are bound again.
            boolean isDarkMode = App.themeMode == App.ThemeMode.THEME_MODE_DARK;

            // The -1 is never passed on, because each listed case assigns a drawable.
            int imageResId = -1;
            switch (gridSize) {
                case LAYOUT_1X1:
                    imageResId = isDarkMode ? R.drawable.ic_01_list_img_1x1_dark
                            : R.drawable.ic_01_list_img_1x1_light;
                    break;
                // For example, a 2x2 grid in dark mode gets the 2x2 dark image, and any mode other
                // than THEME_MODE_DARK gets the light one.
                case LAYOUT_2X2:
                    imageResId = isDarkMode ? R.drawable.ic_01_list_img_2x2_dark
                            : R.drawable.ic_01_list_img_2x2_light;
                    break;
                case LAYOUT_3X3:
                    imageResId = isDarkMode ? R.drawable.ic_01_list_img_3x3_dark
                            : R.drawable.ic_01_list_img_3x3_light;
                    break;
                case LAYOUT_4X4:
                    imageResId = isDarkMode ? R.drawable.ic_01_list_img_4x4_dark
                            : R.drawable.ic_01_list_img_4x4_light;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }

            // This image replaces the one set by the first switch. Any other grid size throws
            // before this line is reached.
            this.iconImage.setImageResource(imageResId);
            // INVISIBLE keeps the star's space, so the row layout does not shift when filtering
            // starts or stops.
            if(filtering)
                this.favoriteImage.setVisibility(View.INVISIBLE);
            else
                this.favoriteImage.setVisibility(View.VISIBLE);

            this.favoriteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // 즐겨찾기 토글: 그룹이 수정 가능할 때만 변경 후 저장
                    if(DeviceRepository.INSTANCE.isBlockedUser(groupId, layout.getName())){
                        // Unfavoriting removes the name from the group's blocked-user set and
                        // saves, but only when isNewDevice reports the group as not new; otherwise
                        // the set is left as it is.
                        DeviceRepository repository = DeviceRepository.INSTANCE;
                        String name = layout.getName();
                        if (repository.isBlockedUser(groupId, name)) {
                            DeviceEntry group = repository.findByPrimaryKey(groupId);
                            if (!repository.isNewDevice(group)) {
                                group.blockedUsers.remove(name);
                                repository.saveDevices();
                            }
                        }
                    }else{
                        // Favoriting adds the name under the same isNewDevice guard before saving.
                        DeviceRepository repository = DeviceRepository.INSTANCE;
                        String name = layout.getName();
                        if (!repository.isBlockedUser(groupId, name)) {
                            DeviceEntry group = repository.findByPrimaryKey(groupId);
                            if (!repository.isNewDevice(group)) {
                                group.blockedUsers.add(name);
                                repository.saveDevices();
                            }
                        }
                    }

                    // Re-sorting and redrawing every row is needed because the toggled layout may
                    // jump into the other half of the list and move many positions at once.
                    sortFavoritesFirst();
                    notifyDataSetChanged();
                }
            });

            this.liveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    // Passes the layout captured at this bind, so a recycled row reports the
                    // layout it shows now.
                    listener.onLiveClicked(layout);
                }
            });

            this.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    // Uses the same captured layout as the live button.
                    listener.onPlayClicked(layout);
                }
            });
        }
    }
}
