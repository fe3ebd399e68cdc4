package app.ras.device;

import java.util.ArrayList;

/**
 * Type token so the JSON reader can rebuild an ArrayList of DeviceQueryResult.
 */
public final class DeviceQueryListType extends b.g.d.g0.a<ArrayList<DeviceQueryResult>> {
}
