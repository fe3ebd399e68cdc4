package app.inex.adapter;

import com.zennenor.android.redx.rp.RpStruct.RootLayout;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class LayoutSortComparator<T> implements Comparator<T> {
    /**
     * Selects the branch in compare; only 0 and 1 are handled.
     */
    public final int sortKey;

    @Override
    public final int compare(final T o, final T o1) {
        // Both keys order by name through the same call.
        switch(this.sortKey) {
            case 0:
                return ComparisonsKt.compareValues((Comparable)((RootLayout)o).getName(), (Comparable)((RootLayout)o1).getName());
            case 1:
                return ComparisonsKt.compareValues((Comparable)((RootLayout)o).getName(), (Comparable)((RootLayout)o1).getName());
            default:
                // Any other key throws a NullPointerException on the first comparison.
                throw null;
        }
    }

    public LayoutSortComparator(final int sortKey) {
        this.sortKey = sortKey;
    }
}
