/*
 * Runs as the periodic FRAME_UPDATE_CHECK callback registered by
 * FrameStatsCollector.initFrameCheck. Each run first reports every channel whose lastSeen time is
 * over 15 seconds old. Then, when frame receive information is enabled in settings, it folds each
 * channel's per-second counts into its running totals, zeroes the per-second counts and sends the
 * totals and per-channel records to the listener. While the setting is off, per-second counts keep
 * growing and totals stay unchanged.
 */
package app.screen;

import app.ras.settings.SettingsPrefs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class StatsUpdateTask extends Lambda<Unit> implements Function0<Unit>
{
    /**
     * Single shared instance, the one that initFrameCheck registers.
     */
    public static final StatsUpdateTask INSTANCE = new StatsUpdateTask();

    @Override
    public Unit invoke() {
        // Read once, so every channel is judged against the same time.
        final long currentTimeMillis = System.currentTimeMillis();
        for (final Map.Entry<Integer, Long> entry : FrameStatsCollector.lastSeen.entrySet()) {
            // A channel without frames for 15 seconds is reported as stale
            if (currentTimeMillis - entry.getValue() > 15000L) {
                final FrameStatsCollector.StatsListener listener = FrameStatsCollector.listener;
                if (listener != null) {
                    listener.onChannelStale(entry.getKey());
                }
            }
        }
        if (SettingsPrefs.isFrameReceiveInformationEnabled()) {
            Number droppedCount = null;
            final ArrayList<FrameStatsCollector.RawFrameInfo> frameInfos = new ArrayList<FrameStatsCollector.RawFrameInfo>();
            // Channels come from both per-second maps, so a channel with only drops or only
            // receives is still reported.
            final Set<Integer> receivedKeys = FrameStatsCollector.secReceived.keySet();
            final Collection<Integer> droppedKeys = FrameStatsCollector.secDropped.keySet();
            if (droppedKeys instanceof Collection) {
                droppedCount = droppedKeys.size();
            }
            // Capacity is only a sizing hint for the set; keys present in both maps are merged by
            // the set.
            int capacity;
            if (droppedCount != null) {
                capacity = receivedKeys.size() + droppedCount.intValue();
            }
            else {
                capacity = receivedKeys.size() * 2;
            }
            // The LinkedHashSet keeps received keys first, then dropped-only keys, each in its
            // map's iteration order.
            final LinkedHashSet<Integer> keys = new LinkedHashSet<Integer>(MapsKt.mapCapacity(capacity));
            keys.addAll(receivedKeys);
            CollectionsKt.addAll(keys, droppedKeys);
            // Walks a list of the merged keys, so the map writes below never touch what is being
            // iterated.
            final Iterator iterator = CollectionsKt.toList(new LinkedHashSet<Integer>(keys)).iterator();
            int totalReceived = 0;
            int totalDropped = 0;
            int secReceivedSum = 0;
            int secDroppedSum = 0;
            while (iterator.hasNext()) {
                final Integer key = (Integer) iterator.next();
                // On a channel's first run there is no total yet, so it starts from 0.
                final int received = FrameStatsCollector.received.containsKey(key) ? MapsKt.getValue(FrameStatsCollector.received, key) : 0;
                final int dropped = FrameStatsCollector.dropped.containsKey(key) ? MapsKt.getValue(FrameStatsCollector.dropped, key) : 0;
                final int secReceived;
                if (FrameStatsCollector.secReceived.containsKey(key)) {
                    secReceived = MapsKt.getValue(FrameStatsCollector.secReceived, key);
                }
                else {
                    secReceived = 0;
                }
                final int secDropped;
                if (FrameStatsCollector.secDropped.containsKey(key)) {
                    secDropped = MapsKt.getValue(FrameStatsCollector.secDropped, key);
                }
                else {
                    secDropped = 0;
                }
                // Example: a total of 100 received plus 25 this interval stores 125; the record
                // reports 125 and 25, and the per-second count is then reset to 0.
                FrameStatsCollector.received.put(key, received + secReceived);
                FrameStatsCollector.dropped.put(key, dropped + secDropped);
                frameInfos.add(new FrameStatsCollector.RawFrameInfo(key.intValue(), MapsKt.getValue(FrameStatsCollector.received, key), MapsKt.getValue(FrameStatsCollector.dropped, key), secReceived, secDropped));
                totalReceived += MapsKt.getValue(FrameStatsCollector.received, key);
                totalDropped += MapsKt.getValue(FrameStatsCollector.dropped, key);
                secReceivedSum += secReceived;
                secDroppedSum += secDropped;
                // Keys are set to 0 rather than removed, so every channel seen once keeps
                // appearing in later reports.
                FrameStatsCollector.secReceived.put(key, 0);
                FrameStatsCollector.secDropped.put(key, 0);
            }
            final FrameStatsCollector.StatsListener listener = FrameStatsCollector.listener;
            if (listener != null) {
                // The listener gets a separate list with one record per channel, plus sums of the
                // totals and of the per-second counts.
                listener.onStatsUpdated(totalReceived, totalDropped, secReceivedSum, secDroppedSum, CollectionsKt.toList(frameInfos));
            }
        }
        return Unit.INSTANCE;
    }

    public StatsUpdateTask() {
        super(0);
    }
}
