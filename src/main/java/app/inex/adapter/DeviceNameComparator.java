/*
 * Orders RootDevice values by name with Kotlin compareValues, where a null name sorts before any
 * non-null one, and any other argument type fails the cast.
 */
package app.inex.adapter;

import com.zennenor.android.redx.rp.RpStruct.RootDevice;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

/** 장치명 정렬 Comparator. */
public final class DeviceNameComparator<T> implements Comparator<T> {
    @Override
    public final int compare(final T a, final T b) {
        return ComparisonsKt.compareValues(((RootDevice)a).getName(), ((RootDevice)b).getName());
    }
}
