/*
 * Gson type token for reading the saved site file as ArrayList<DeviceEntry>.
 */
package app.ras.device;

import java.util.ArrayList;

public final class DeviceEntryListType extends com.google.gson.reflect.TypeToken<ArrayList<DeviceEntry>> {
}
