/*
 * Gson type token for reading the FEN backup file as ArrayList<DeviceQueryResult>.
 */
package app.ras.device;

import java.util.ArrayList;

public final class DeviceQueryListType extends com.google.gson.reflect.TypeToken<ArrayList<DeviceQueryResult>> {
}
