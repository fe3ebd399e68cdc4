/*
 * Compares RootDevice values by name for the device adapter's favorites-first sort, and the key
 * given at construction picks the branch. Keys 0 and 1 both apply the same name order.
 */
package app.inex.adapter;

import com.zennenor.android.redx.rp.RpStruct.RootDevice;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class DeviceSortComparator<T> implements Comparator<T> {
    public final int sortKey;

    @Override
    public final int compare(final T a, final T b) {
        switch(this.sortKey) {
            case 0:
                return ComparisonsKt.compareValues(((RootDevice)a).getName(), ((RootDevice)b).getName());
            case 1:
                return ComparisonsKt.compareValues(((RootDevice)a).getName(), ((RootDevice)b).getName());
            default:
                // Any key other than 0 or 1 constructs without error but throws a
                // NullPointerException on the first comparison.
                throw null;
        }
    }

    public DeviceSortComparator(final int sortKey) {
        this.sortKey = sortKey;
    }
}
