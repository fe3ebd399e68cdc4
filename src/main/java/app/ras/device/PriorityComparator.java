/*
 * Orders DeviceEntry objects by ascending sortOrder; each argument is cast, so only DeviceEntry
 * values may be compared.
 */
package app.ras.device;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class PriorityComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T a, T b) {
        return ComparisonsKt.compareValues(Integer.valueOf(((DeviceEntry) a).sortOrder), Integer.valueOf(((DeviceEntry) b).sortOrder));
    }
}
