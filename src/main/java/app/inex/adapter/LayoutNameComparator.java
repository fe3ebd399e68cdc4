/*
 * Orders RootLayout values by name with Kotlin compareValues, where a null name sorts before any
 * non-null one.
 */
package app.inex.adapter;

import com.zennenor.android.redx.rp.RpStruct.RootLayout;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class LayoutNameComparator<T> implements Comparator<T> {
    @Override
    public final int compare(final T a, final T b) {
        return ComparisonsKt.compareValues(((RootLayout)a).getName(), ((RootLayout)b).getName());
    }
}
