/*
 * Redraws every row of the push list by telling the owner activity's adapter that its data
 * changed; if the activity has no adapter yet, nothing happens.
 */
package app.push.api;

import androidx.recyclerview.widget.RecyclerView;

import com.zennenor.android.rasmobile.push.PushListActivity;

public final class NotifyAdapterRunnable implements Runnable {

    public final PushListActivity.RefreshHandler owner;

    public NotifyAdapterRunnable(PushListActivity.RefreshHandler owner) {
        this.owner = owner;
    }

    @Override
    final public void run() {
        RecyclerView.Adapter<?> adapter = owner.activity.getPushAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
