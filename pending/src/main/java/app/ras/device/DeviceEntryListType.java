package app.ras.device;

import java.util.ArrayList;

/**
 * Type token so the JSON reader can rebuild an ArrayList of DeviceEntry.
 */
public final class DeviceEntryListType extends b.g.d.g0.a<ArrayList<DeviceEntry>> {
}
