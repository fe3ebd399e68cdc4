package app.ras.device;

import j.a.a.b.g.i_2;

import java.util.Comparator;

/**
 * Orders DeviceEntry by ascending sortOrder; any other T fails the cast at compare time.
 */
public final class PriorityComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T a, T b) {
        return i_2.a(Integer.valueOf(((DeviceEntry) a).sortOrder), Integer.valueOf(((DeviceEntry) b).sortOrder));
    }
}
