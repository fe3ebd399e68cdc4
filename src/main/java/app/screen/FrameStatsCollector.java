/*
 * Counts received and dropped video frames per channel index in static maps; StatsUpdateTask, run
 * on a schedule, folds the per-second counts into running totals and reports them to the static
 * listener. initFrameCheck resets the per-second counts and registers that task, countReceived and
 * countDropped feed the per-second maps between runs, and clearAll resets everything including the
 * totals.
 */
package app.screen;

import app.site.ui.CallbackScheduler;

import java.util.HashMap;
import java.util.List;

public final class FrameStatsCollector {
    /**
     * Receives the periodic totals and stale-channel reports from StatsUpdateTask; nothing is sent
     * while it is null.
     */
    public static StatsListener listener;
    public static final FrameStatsCollector INSTANCE = new FrameStatsCollector();
    /**
     * Last frame time per channel in milliseconds, which StatsUpdateTask subtracts from
     * System.currentTimeMillis.
     */
    public static HashMap<Integer, Long> lastSeen = new HashMap<Integer, Long>();
    /**
     * Running totals, raised only when StatsUpdateTask folds in the per-second counts.
     */
    public static HashMap<Integer, Integer> received = new HashMap<Integer, Integer>();
    public static HashMap<Integer, Integer> dropped = new HashMap<Integer, Integer>();
    /**
     * Counts since the last StatsUpdateTask run; the task reports them and then sets them back to
     * 0.
     */
    public static HashMap<Integer, Integer> secReceived = new HashMap<Integer, Integer>();
    public static HashMap<Integer, Integer> secDropped = new HashMap<Integer, Integer>();

    /**
     * Running totals are kept; the task is registered only once, because a later call finds the
     * key already in CallbackScheduler.intervals.
     */
    public final void initFrameCheck() {
        FrameStatsCollector.lastSeen.clear();
        FrameStatsCollector.secReceived.clear();
        FrameStatsCollector.secDropped.clear();
        if (!CallbackScheduler.intervals.containsKey("FRAME_UPDATE_CHECK")) {
            CallbackScheduler.register("FRAME_UPDATE_CHECK", 1, StatsUpdateTask.INSTANCE);
        }
    }

    public final void clearAll() {
        // Locks on lastSeen and clears the running totals as well as the per-second counts.
        synchronized (FrameStatsCollector.lastSeen) {
            FrameStatsCollector.lastSeen.clear();
            FrameStatsCollector.secReceived.clear();
            FrameStatsCollector.secDropped.clear();
            FrameStatsCollector.received.clear();
            FrameStatsCollector.dropped.clear();
        }
    }

    /**
     * A first frame for an index starts its count at 1; getValue cannot fail here because
     * containsKey was checked.
     */
    public final void countReceived(final int index) {
        if (FrameStatsCollector.secReceived.containsKey(index)) {
            FrameStatsCollector.secReceived.put(index, kotlin.collections.MapsKt.getValue(FrameStatsCollector.secReceived, index) + 1);
        }
        else {
            FrameStatsCollector.secReceived.put(index, 1);
        }
    }

    /**
     * Adds count dropped frames at once; a first report stores count as it is, including 0.
     */
    public final void countDropped(final int index, final int count) {
        if (FrameStatsCollector.secDropped.containsKey(index)) {
            FrameStatsCollector.secDropped.put(index, kotlin.collections.MapsKt.getValue(FrameStatsCollector.secDropped, index) + count);
        }
        else {
            FrameStatsCollector.secDropped.put(index, count);
        }
    }

    /**
     * One channel's running totals and its counts for the last interval, as passed to
     * onStatsUpdated.
     */
    public static final class RawFrameInfo
    {
        public final int screenIndex;
        public final int totalReceived;
        public final int totalDropped;
        public final int secReceived;
        public final int secDropped;

        public RawFrameInfo(final int screenIndex, final int totalReceived, final int totalDropped, final int secReceived, final int secDropped) {
            this.screenIndex = screenIndex;
            this.totalReceived = totalReceived;
            this.totalDropped = totalDropped;
            this.secReceived = secReceived;
            this.secDropped = secDropped;
        }

        @Override
        public boolean equals(final Object o) {
            if (this != o) {
                if (o instanceof RawFrameInfo) {
                    final RawFrameInfo rawFrameInfo = (RawFrameInfo)o;
                    if (this.screenIndex == rawFrameInfo.screenIndex && this.totalReceived == rawFrameInfo.totalReceived && this.totalDropped == rawFrameInfo.totalDropped && this.secReceived == rawFrameInfo.secReceived && this.secDropped == rawFrameInfo.secDropped) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Example: screenIndex 1 with every count 0 hashes to 31^4 = 923521.
            return (((this.screenIndex * 31 + this.totalReceived) * 31 + this.totalDropped) * 31 + this.secReceived) * 31 + this.secDropped;
        }

        @Override
        public String toString() {
            return "RawFrameInfo(screenIndex=" + this.screenIndex + ", totalReceived=" + this.totalReceived + ", totalDropped=" + this.totalDropped + ", secReceived=" + this.secReceived + ", secDropped=" + this.secDropped + ")";
        }
    }

    public interface StatsListener
    {
        /**
         * The four ints are sums over all reported channels; the list holds one record per
         * channel.
         */
        void onStatsUpdated(final int totalReceived, final int totalDropped, final int secReceived, final int secDropped, final List<RawFrameInfo> channelStatuses);

        /**
         * Called on each run for every channel silent for over 15 seconds, so it repeats on later
         * runs while the channel stays silent.
         */
        void onChannelStale(final int index);
    }
}
