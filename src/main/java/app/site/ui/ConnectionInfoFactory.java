/*
 * Converts device records into connection requests. fromDeviceInfo copies a received DeviceInfo
 * into a new DeviceEntry and clears its local flags. buildConnectInfo goes the other way and picks
 * the address, port and address type for one kind of connection. For FEN devices it first runs a
 * FEN query. The result either refreshes the shared DeviceRepository.fenBackups list and saves it,
 * or falls back to the backup whose listIndex equals the device's primaryKey, which then replaces
 * the FEN address with that backup's IPv4 address and ports.
 */
package app.site.ui;

import app.ras.device.DeviceEntry;
import app.ras.device.DeviceQueryResult;
import app.ras.device.DeviceRepository;
import app.ras.settings.SettingsPrefs;

import com.zennenor.android.redx.rp.RpStruct;
import com.zennenor.android.redx.rp.RpType;
import com.zennenor.android.redx.util.RjUtil;

import java.util.Iterator;

public final class ConnectionInfoFactory {

  /**
   * Shared instance; the class has no fields, so one object serves every caller.
   */
  public static final ConnectionInfoFactory instance = new ConnectionInfoFactory();

  /**
   * Selects which stored port buildConnectInfo uses when the device has no unity port;
   * SERVICE_ADMIN uses the same watch port as WATCH.
   */
  public enum ConnectionType {
    CONNECTION_TYPE_ADMIN,
    CONNECTION_TYPE_WATCH,
    CONNECTION_TYPE_SEARCH,
    CONNECTION_TYPE_SERVICE_ADMIN
  }

  public final DeviceEntry fromDeviceInfo(final RpStruct.DeviceInfo info) {
    DeviceEntry entry = new DeviceEntry();

    entry.name = info.getName();
    entry.address = info.getAddress();
    // The FEN server address and port are copied only for FEN entries; other entries keep whatever
    // DeviceEntry sets by default.
    entry.isFenAddressType = info.getAddressType() == RpType.AddressType.ADDRESS_TYPE_FEN;

    if (entry.isFenAddressType) {
      entry.fenServerAddress = info.getFenServerAddress();
      entry.fenServerPort = info.getFenServerPort();
    }

    entry.portAdmin = info.getPortAdmin();
    entry.portWatch = info.getPortWatch();
    entry.portSearch = info.getPortSearch();
    entry.portAudio = info.getPortAudio();
    entry.supportUnityPort = info.getIsSupportUnityPort();

    entry.userId = info.getUserId();
    entry.userPassword = info.getUserPw();
    entry.passwordEncrypted = info.getIsPasswordEncrypted();

    entry.supportSearch = info.getIsSupportSearch();
    entry.supportTwoFactorAuth = info.getIsSupport2FA();
    entry.supportPush = info.getIsSupportPush();

    entry.cameraCount = info.getCameraCount();
    entry.macAddress = info.getMacAddress();
    // Fields not read from DeviceInfo are reset to false, with an empty note, for every new entry.
    entry.isDirty = false;
    entry.isLocal = false;
    entry.favorite = false;
    entry.isRelay = false;
    entry.note = "";

    return entry;
  }

  public final RpStruct.DeviceConnectInfo buildConnectInfo(DeviceEntry device, ConnectionType type) {
    boolean useBackup = false;
    DeviceQueryResult fenResult = new DeviceQueryResult();
    if (device.isFenAddressType) {
      RpStruct.QueryData query = RjUtil.getInstance()
          .fenQuery(device.address, device.fenServerAddress, device.fenServerPort);
      RpType.FenResult fen = query.getResult();
      // result 0 stores the query data as backup, result 3 keeps the FEN address,
      // any other result falls back to the stored backup
      switch (fen != null ? fen.ordinal() : -1) {
        // A null result is switched on as -1, so it goes to the default branch and uses the
        // backup.
        case 0:
          try {
            final DeviceRepository repo = DeviceRepository.INSTANCE;
            int index = device.primaryKey;
            boolean isNew = true;

            // Every backup whose listIndex matches the device's primaryKey is refreshed, because
            // the loop does not stop at the first match; a new entry is added only if none
            // matched.
            Iterator<DeviceQueryResult> iterator = DeviceRepository.fenBackups.iterator();
            while (iterator.hasNext()) {
              DeviceQueryResult item = iterator.next();
              if (item.listIndex == index) {
                item.readQueryData(query);
                isNew = false;
              }
            }
            if (isNew) {
              DeviceQueryResult result = new DeviceQueryResult();
              result.listIndex = index;
              result.readQueryData(query);
              DeviceRepository.fenBackups.add(result);
            }
            repo.saveFenBackups();
          } catch (Exception e) {
            // a failed backup update does not affect the connection
          }
          break;
        case 3:
          break;
        default: {
          Iterator iterator = DeviceRepository.fenBackups.iterator();
          // Walks the backups until one matches primaryKey; if the list runs out first, fenResult
          // becomes a fresh empty result instead of the last item that did not match.
          do {
            if (!iterator.hasNext()) {
              fenResult = new DeviceQueryResult();
              break;
            }
            fenResult = (DeviceQueryResult) iterator.next();
          } while (device.primaryKey != fenResult.listIndex);

          // Set even when no backup was found; the listIndex check further down decides whether
          // the backup values are actually used.
          useBackup = true;
        }
      }
    }

    String address = device.address;
    int port;
    // Without a unity port each connection kind has its own port; with one, every kind connects
    // through the watch port.
    if (!device.supportUnityPort) {
      switch (type) {
        default:
        case CONNECTION_TYPE_ADMIN:
          port = device.portAdmin;
          break;

        case CONNECTION_TYPE_WATCH:
        case CONNECTION_TYPE_SERVICE_ADMIN:
          port = device.portWatch;
          break;

        case CONNECTION_TYPE_SEARCH:
          port = device.portSearch;
          break;
      }
    } else {
      port = device.portWatch;
    }

    RpType.AddressType addressType = device.isFenAddressType
        ? RpType.AddressType.ADDRESS_TYPE_FEN
        : RpType.AddressType.ADDRESS_TYPE_IPV4;

    // An empty server address or a zero port falls back to the app-wide FEN settings;
    // fenServerAddress must be non-null here, even for non-FEN devices.
    String fenServer = device.fenServerAddress.length() > 0
        ? device.fenServerAddress
        : SettingsPrefs.getFenAddress();

    int fenPort = device.fenServerPort != 0
        ? device.fenServerPort
        : SettingsPrefs.getFenPort();

    // A usable backup replaces the FEN address with a plain IPv4 address and picks its port by the
    // same rules as above, e.g. a non-unity SEARCH request takes fenResult.searchPort.
    if (useBackup && fenResult.listIndex != -1) {
      addressType = RpType.AddressType.ADDRESS_TYPE_IPV4;
      address = fenResult.ipAddress;

      if (!device.supportUnityPort) {
        switch (type) {
          default:
          case CONNECTION_TYPE_ADMIN:
            port = fenResult.adminPort;
            break;

          case CONNECTION_TYPE_WATCH:
          case CONNECTION_TYPE_SERVICE_ADMIN:
            port = fenResult.watchPort;
            break;

          case CONNECTION_TYPE_SEARCH:
            port = fenResult.searchPort;
            break;
        }
      } else {
        port = fenResult.watchPort;
      }
    }

    return RpStruct.DeviceConnectInfo.newBuilder()
        .setAddress(address)
        .setPort(port)
        .setAddressType(addressType)
        .setUserId(device.userId)
        .setUserPw(device.userPassword)
        .setIsPasswordEncrypted(device.passwordEncrypted)
        .setIsSupportUnityPort(device.supportUnityPort)
        .setFenServerAddress(fenServer)
        .setFenServerPort(fenPort)
        .build();
  }
}
