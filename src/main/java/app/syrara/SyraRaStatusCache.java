/*
 * Process-wide static cache that maps status ids to SyraRaStatus values. putStatus stores or
 * overwrites an entry, and getStatus reads it back, returning SELF_GUARD_STATUS_UNKNOWN for ids
 * never stored. lastStatusId starts at -1.
 */
package app.syrara;

import com.zennenor.android.redx.rp.RpType;

import java.util.HashMap;

import kotlin.collections.MapsKt;

public final class SyraRaStatusCache {
    public static final SyraRaStatusCache instance;
    public static HashMap<Integer, RpType.SyraRaStatus> statuses;

    public static int lastStatusId = -1;

    static {
        instance = null;

        statuses = new HashMap<>();
    }

    public static final RpType.SyraRaStatus getStatus(int statusId) {
        RpType.SyraRaStatus status;
        try {
            // throws when no status is stored for the id
            status = MapsKt.getValue(statuses, statusId);
        } catch (Exception e) {
            // Any exception from the lookup, not only a missing key, falls back to this value.
            status = RpType.SyraRaStatus.SELF_GUARD_STATUS_UNKNOWN;
        }
        return status;
    }

    public static final void putStatus(int statusId, RpType.SyraRaStatus status) {
        SyraRaStatusCache.statuses.put(statusId, status);
    }

}
