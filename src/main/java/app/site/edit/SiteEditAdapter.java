/*
 * Lists device entries for editing, inflating a caller-chosen layout for each row and showing each
 * entry's icon and name. moveItem handles a reorder: it renumbers sortOrder across the shared
 * DeviceRepository list, has the repository re-sort, then moves the entry in this adapter's own
 * list and refreshes. Favorite lists map positions directly, while other lists are offset by the
 * favorites count.
 */
package app.site.edit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.resource.ids.ViewIds;
import app.ras.device.DeviceEntry;
import app.ras.device.DeviceRepository;
import app.site.ui.SiteIconHelper;

import java.util.ArrayList;

public final class SiteEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

	public SiteEditAdapter( ArrayList<DeviceEntry> items, boolean isFavorite, int itemLayoutId )
	{
		this.items = items;
		this.isFavorite = isFavorite;
		this.itemLayoutId = itemLayoutId;
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
	{
		View v = LayoutInflater.from( parent.getContext() ).inflate( itemLayoutId, parent, false );
		return new SiteEditHolder( v );
	}


	@Override
	public void onBindViewHolder( RecyclerView.ViewHolder holder, int position )
	{
		SiteEditHolder siteHolder = (SiteEditHolder)holder;
		DeviceEntry item = items.get( position );
		SiteIconHelper.INSTANCE.loadSiteImage( item.primaryKey, item.deviceType, siteHolder.image, siteHolder.placeholder,
			SiteIconHelper.RoundType.ROUND_TYPE_SMALL );
		siteHolder.title.setText( item.name );
	}


	@Override
	public int getItemCount()
	{
		return items.size();
	}


	public final class SiteEditHolder extends RecyclerView.ViewHolder
	{

		public SiteEditHolder( View itemView )
		{
			super( itemView );

			image = itemView.findViewById( ViewIds.siteEditItemImage );
			placeholder = itemView.findViewById( ViewIds.siteEditItemImagePlaceHolder );
			title = itemView.findViewById( ViewIds.siteEditItemTitle );
		}

		public AppCompatImageView image;
		public AppCompatImageView placeholder;
		public AppCompatTextView title;
	}


	public final void moveItem( int from, int to )
	{
		DeviceRepository devRepo = DeviceRepository.INSTANCE;

		if( from != to )
		{
			// Positions in the shared device list; non-favorite lists come after the favorites.
			int f = isFavorite ? from : from + devRepo.countFavorites();
			int t = isFavorite ? to : to + devRepo.countFavorites();
			ArrayList<DeviceEntry> devices = DeviceRepository.devices;

			// Moving up: the moved device takes the target's sortOrder, and each device from t to
			// f-1 gets the next value. With orders 5,6,7,8, f=3 and t=1, device 3 gets 6 and
			// devices 1 and 2 get 7 and 8.
			if( f > t )
			{
				int next = devices.get( t ).sortOrder;

				DeviceRepository.devices.get( f ).sortOrder = next;

				for( int i = t; i <= f - 1; i++ )
				{
					DeviceRepository.devices.get( i ).sortOrder = ++next;
				}
			}
			else
			{
				// Moving down: the moved device takes the target's sortOrder, and devices f+1
				// through t take consecutive values starting at the moved device's old value. With
				// orders 5,6,7,8, f=0 and t=2, device 0 gets 7 and devices 1 and 2 get 5 and 6.
				int next = devices.get( f ).sortOrder;
				DeviceRepository.devices.get( f ).sortOrder = DeviceRepository.devices.get( t ).sortOrder;

				for( int i = f + 1; i <= t; i++ )
				{
					DeviceRepository.devices.get( i ).sortOrder = next;
					next++;
				}
			}

			// Re-sorting comes after all renumbering, because the indices above refer to the list
			// order from before the move.
			devRepo.sortDevices();
		}

		// The local list is moved even when from equals to, which leaves it unchanged;
		// notifyDataSetChanged then rebinds every row.
		DeviceEntry item = items.get( from );
		items.remove( from );
		items.add( to, item );

		notifyDataSetChanged();
	}


	public final ArrayList<DeviceEntry> items;
	public final boolean isFavorite;
	public final int itemLayoutId;
}
