/*
 * Holds the current viewing session as static state shared across the app: what was selected (a
 * registered device, a service device or a service layout), the chosen grid layout and a playback
 * time. selectRegisteredDevice and setServiceLayout call reset first, so each selection starts
 * from empty session, layout and time data. buildSelectionList then turns the selected device or
 * layout into parallel lists of display names and GUIDs, and selectDevice picks one of them by
 * index, resolving device GUIDs to a root device through the service admin.
 */
package app.session;

import app.ras.device.DeviceEntry;
import app.ras.device.DeviceRepository;
import app.site.ui.GridLayout2.GridSize;

import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.rasmobile.util.App;
import com.zennenor.android.redx.rp.RpStruct;
import com.zennenor.android.redx.service.RjServiceAdmin;
import com.zennenor.android.redx.util.RpStructGenerator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.text.StringsKt;

public final class ConnectionSession {
  public static final ConnectionSession EMPTY = null;

  public static SessionData sessionData = new SessionData();

  public static LayoutData layoutData = new LayoutData();

  public static TimeData timeData = new TimeData();

  /**
   * Keyed by GUID in insertion order; a repeated GUID keeps its first position, with its name
   * replaced by the later put.
   */
  public static final LinkedHashMap<String, String> recordingServiceNames =
      new LinkedHashMap<>();
  public static final LinkedHashMap<String, String> deviceNames = new LinkedHashMap<>();

  /**
   * Parallel lists filled by buildSelectionList: the name at an index describes the GUID at the
   * same index.
   */
  public static final ArrayList<String> selectionNames = new ArrayList<>();
  public static final ArrayList<String> selectionGuids = new ArrayList<>();

  public enum ConnectionDataType {
    CONNECTION_DATA_TYPE_SERVICE_DEVICE,
    CONNECTION_DATA_TYPE_SERVICE_LAYOUT,
    CONNECTION_DATA_TYPE_REGISTERED,
    CONNECTION_DATA_TYPE_DEVICE
  }

  public static final class SessionData {
    public String selectedName = "";
    public ConnectionDataType connectionDataType = ConnectionDataType.CONNECTION_DATA_TYPE_REGISTERED;
    public ConnectionDataType previousDataType = connectionDataType;
    public RpStruct.RootDevice rootDevice = RpStruct.RootDevice.newBuilder().build();
    public RpStruct.RootLayout rootLayout = RpStruct.RootLayout.newBuilder().build();
    /**
     * For registered devices this holds the primary key, for service layouts the layout index.
     */
    public int layoutIndex;
    public String selectedGuid = "";
    public RpStruct.DeviceInfo deviceInfo = RpStruct.DeviceInfo.newBuilder().build();
  }

  public static final class LayoutData {
    public GridSize layoutType = GridSize.LAYOUT_1X1;
    public int layoutIndex = -1;
  }

  public static final class TimeData {
    public RpStruct.DateTime dateTime = RpStructGenerator.zeroDateTime();

    public boolean isUtc;

    public boolean isLocal;
    public int timeOffset;
  }

  /**
   * Rebuilds the selection from scratch, listing recording services first and devices after, each
   * numbered from 1. The nil GUID string marks a missing recording service and is skipped. Only
   * the two service types add entries, so other types end with empty lists. The returned list is
   * the shared selectionNames field, which the next call clears.
   */
  public static final ArrayList<String> buildSelectionList() {
    recordingServiceNames.clear();
    deviceNames.clear();
    selectionNames.clear();
    selectionGuids.clear();

    switch (sessionData.connectionDataType) {
      case CONNECTION_DATA_TYPE_SERVICE_DEVICE:
        if (sessionData.rootDevice.getRecordingServiceGuidString().compareTo(
            "00000000-00000000-0000-0000-00000000-00000000") != 0) {
          recordingServiceNames.put(sessionData.rootDevice.getRecordingServiceGuidString(), "");
        }

        // A service device adds itself only if it supports search; its stored names stay empty, so
        // its labels carry just the number.
        if (sessionData.rootDevice.getDeviceInfo().getIsSupportSearch())
          deviceNames.put(sessionData.rootDevice.getGuidString(), "");
        break;
      case CONNECTION_DATA_TYPE_SERVICE_LAYOUT:
        for (RpStruct.ChildDevice child: sessionData.rootLayout.getChildDevicesList()) {
          if (child.getRecordingServiceGuidString().compareTo(
              "00000000-00000000-0000-0000-00000000-00000000") != 0) {
            recordingServiceNames.put(child.getRecordingServiceGuidString(), child.getRecordingServicName());
          }

          // Children whose camera GUID has no known root device are skipped; several children on
          // one device add that device once.
          RpStruct.RootDevice rootDevice =
              RjServiceAdmin.getInstance().getRootDeviceFromCameraGuid(child.getGuidString());

          if (rootDevice != null && rootDevice.getDeviceInfo().getIsSupportSearch())
            deviceNames.put(rootDevice.getGuidString(), rootDevice.getName());
        }
        break;
    }

    int i = 1;
    for (Map.Entry<String, String> entry : recordingServiceNames.entrySet()) {
      final String name;
      // Example: services named "" and "North" give the RS_RECORDING_SERVICE text followed by "
      // 1", then by " 2 : North".
      if (StringsKt.isBlank(entry.getValue())) {
        name = App.instance.getString(R.string.RS_RECORDING_SERVICE) + " " + i;
      } else {
        name = App.instance.getString(R.string.RS_RECORDING_SERVICE) +
                " " + i + " : " + entry.getValue();
      }

      selectionNames.add(name);
      selectionGuids.add(entry.getKey());

      i++;
    }

    i = 1;
    for (Map.Entry<String, String> entry : deviceNames.entrySet()) {
      final String name = StringsKt.isBlank(entry.getValue()) ?
              App.instance.getString(R.string.RS_DEVICE) + " " + i :
          App.instance.getString(R.string.RS_DEVICE) + " " + i + " : " + entry.getValue();

      selectionNames.add(name);
      selectionGuids.add(entry.getKey());

      i++;
    }

    return selectionNames;
  }

  public static final boolean isDateTimeSet() {
    // Year 0 counts as no time chosen.
    return timeData.dateTime.getYear() != 0;
  }

  public static final boolean isServiceType() {
    return sessionData.connectionDataType
        == ConnectionDataType.CONNECTION_DATA_TYPE_SERVICE_DEVICE ||
        sessionData.connectionDataType
            == ConnectionDataType.CONNECTION_DATA_TYPE_SERVICE_LAYOUT;
  }

  public static final boolean hasStreamingService() {

    // Stays false for registered and plain device types; a service device needs a non-nil
    // streaming GUID.
    boolean validService = false;

    if (sessionData.connectionDataType == ConnectionDataType.CONNECTION_DATA_TYPE_SERVICE_DEVICE)
      validService = sessionData.rootDevice.getStreamingServiceGuidString().compareTo(
          "00000000-00000000-0000-0000-00000000-00000000") != 0;
    else if (sessionData.connectionDataType == ConnectionDataType.CONNECTION_DATA_TYPE_SERVICE_LAYOUT) {
      // A layout has a streaming service when any of its child devices has one
      for (RpStruct.ChildDevice child : sessionData.rootLayout.getChildDevicesList()) {
        if (child.getStreamingServiceGuidString().compareTo(
            "00000000-00000000-0000-0000-00000000-00000000") != 0) {
          validService = true;
          break;
        }
      }
    }

    return validService;
  }

  /**
   * Also clears the selection lists, so selectDevice returns false until buildSelectionList runs
   * again.
   */
  public static final void reset() {
    sessionData.selectedName = "";
    sessionData.connectionDataType = ConnectionDataType.CONNECTION_DATA_TYPE_REGISTERED;
    sessionData.previousDataType = sessionData.connectionDataType;
    sessionData.rootDevice = RpStruct.RootDevice.newBuilder().build();
    sessionData.rootLayout = RpStruct.RootLayout.newBuilder().build();
    sessionData.layoutIndex = -1;
    sessionData.selectedGuid = "";
    sessionData.deviceInfo = RpStruct.DeviceInfo.newBuilder().build();

    layoutData.layoutType = GridSize.LAYOUT_1X1;
    layoutData.layoutIndex = -1;

    timeData.dateTime = RpStructGenerator.zeroDateTime();
    timeData.isUtc = false;
    timeData.isLocal = false;
    timeData.timeOffset = 0;

    selectionNames.clear();
    selectionGuids.clear();
  }

  public static final void selectRegisteredDevice(int primaryKey) {

    // Resetting first means an unknown key leaves the session fully cleared.
    reset();

    DeviceEntry entry = DeviceRepository.INSTANCE.findByPrimaryKey(primaryKey);

    // A primary key of -1 on the returned entry means no device was found.
    if (entry.primaryKey == -1)
      return;

    sessionData.connectionDataType = ConnectionDataType.CONNECTION_DATA_TYPE_REGISTERED;
    sessionData.previousDataType = sessionData.connectionDataType;

    sessionData.selectedName = entry.name;
    sessionData.layoutIndex = primaryKey;
  }

  public static final void setLayoutType(int layoutIndex, GridSize gridSize) {
    layoutData.layoutIndex = layoutIndex;
    layoutData.layoutType = gridSize;
  }

  public static final void setDateTime(RpStruct.DateTime dateTime, int timeOffset, boolean isUtc,
                                       boolean isLocal) {
    timeData.dateTime = dateTime;
    timeData.timeOffset = timeOffset;
    timeData.isUtc = isUtc;
    timeData.isLocal = isLocal;
  }

  /**
   * Needs buildSelectionList to have run. An index outside selectionGuids is caught and returns
   * false with an empty selectedGuid. A device GUID is resolved to its root device, failing if
   * none is found; a recording service GUID succeeds without changing rootDevice.
   */
  public static final boolean selectDevice(int selectedIndex) {
    try {
      sessionData.selectedGuid = selectionGuids.get(selectedIndex);
    } catch (Exception ex) {
      sessionData.selectedGuid = "";
      return false;
    }

    if (deviceNames.containsKey(sessionData.selectedGuid)) {
      RpStruct.RootDevice device =
          RjServiceAdmin.getInstance().getRootDeviceFromGuid(sessionData.selectedGuid);

      if (device != null) {
        sessionData.rootDevice = device;
        return true;
      } else {
        sessionData.selectedGuid = "";
        return false;
      }
    } else {
      return true;
    }
  }

  public static final void setServiceLayout(int layoutIndex, RpStruct.RootLayout rootLayout) {

    // Clears time and layout data as well, so callers set those after choosing the layout.
    reset();

    sessionData.connectionDataType = ConnectionDataType.CONNECTION_DATA_TYPE_SERVICE_LAYOUT;
    sessionData.previousDataType = sessionData.connectionDataType;

    sessionData.layoutIndex = layoutIndex;
    sessionData.rootLayout = rootLayout;

    sessionData.selectedGuid = "";
  }
}
