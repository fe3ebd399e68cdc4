/*
 * Mutable record for one saved device: its identity, login, ports, FEN server details, list order
 * and favorite flag, feature flags and user allow/block lists. copyFrom copies every field from
 * another entry, while loadFromDeviceInfo fills the entry from a RpStruct.DeviceInfo message and
 * resets the fields kept only on the phone. DeviceRepository stores these objects, saves them as
 * JSON and reads a primaryKey below zero as an entry that is not stored.
 */
package app.ras.device;

import app.settings.AppSettings;

import com.zennenor.android.redx.rp.RpStruct;
import com.zennenor.android.redx.rp.RpType;

import java.util.ArrayList;
import java.util.List;

public final class DeviceEntry {
    /**
     * -1 marks an entry with no stored key. DeviceRepository lookups that miss return a fresh
     * entry with this value, and isNewDevice then reports it as new.
     */
    public int primaryKey = -1;
    public int deviceType = -1;
    public String name = "";
    public String address = "";
    public String userId = "";
    public String userPassword = "";

    // Port settings
    public int portWatch = AppSettings.getDefaultWatchPort();
    /**
     * These port defaults apply only to entries built here; copyFrom and loadFromDeviceInfo
     * overwrite them.
     */
    public int portAdmin = 8200;
    public int portSearch = 8016;
    public int portAudio = 8016;

    public String macAddress = "";
    public String fenServerAddress = "";
    public int fenServerPort;

    // Other settings
    public int sortOrder = -1;
    public int sortGroup = -1;
    public boolean favorite;
    public boolean isLocal;
    public boolean isDirty;
    public String note = "";

    // Supported features
    public boolean supportSearch = true;
    public boolean supportUnityPort;
    public boolean supportPush;
    public boolean supportTwoFactorAuth;

    public int cameraCount = -1;
    public boolean supportSyraRa;
    public boolean isFenAddressType;
    public boolean isRelay;
    public boolean passwordEncrypted;
    /**
     * Both lists are refilled in place by copyFrom and never reassigned.
     * DeviceRepository.isAllowedUser and isBlockedUser test them with an exact, case-sensitive
     * contains.
     */
    public List<String> allowedUsers = new ArrayList<>();
    public List<String> blockedUsers = new ArrayList<>();

    public String serialNumber = "";
    public String deviceName = "";
    public String productName = "";

    /**
     * String fields end up sharing the source's references, which is harmless because strings are
     * immutable. The lists are refilled in place, so this entry keeps its own list objects.
     */
    public final void copyFrom(DeviceEntry source) {
        primaryKey = source.primaryKey;
        deviceType = source.deviceType;
        name = source.name;
        address = source.address;
        userId = source.userId;
        userPassword = source.userPassword;
        portWatch = source.portWatch;
        portAdmin = source.portAdmin;
        supportUnityPort = source.supportUnityPort;
        isFenAddressType = source.isFenAddressType;
        isRelay = source.isRelay;
        passwordEncrypted = source.passwordEncrypted;
        macAddress = source.macAddress;
        fenServerAddress = source.fenServerAddress;
        fenServerPort = source.fenServerPort;
        sortOrder = source.sortOrder;
        sortGroup = source.sortGroup;
        favorite = source.favorite;
        isLocal = source.isLocal;
        isDirty = source.isDirty;
        note = source.note;

        supportSearch = source.supportSearch;
        supportTwoFactorAuth = source.supportTwoFactorAuth;
        supportPush = source.supportPush;
        supportSyraRa = source.supportSyraRa;

        cameraCount = source.cameraCount;
        portSearch = source.portSearch;
        portAudio = source.portAudio;

        // The source list is copied with toList before copying; clearing first means a source
        // with empty lists leaves this one empty.
        List<String> allowedUserList = kotlin.collections.CollectionsKt.toList(source.allowedUsers);
        // The copy is taken before clear, so copyFrom(this) keeps the list contents.
        // DeviceRepository.updateFromDeviceInfo reaches that case by passing the stored entry to
        // updateDevice.
        allowedUsers.clear();
        allowedUsers.addAll(allowedUserList);

        List<String> blockedUserList = kotlin.collections.CollectionsKt.toList(source.blockedUsers);
        blockedUsers.clear();
        blockedUsers.addAll(blockedUserList);

        serialNumber = source.serialNumber;
        deviceName = source.deviceName;
        productName = source.productName;
    }

    /**
     * Sets primaryKey to 0, and isNewDevice does not treat 0 as new. DeviceRepository.addDevice
     * gives any copy it stores a fresh key.
     */
    public final void loadFromDeviceInfo(RpStruct.DeviceInfo deviceInfo) {
        primaryKey = 0;

        deviceType = deviceInfo.getDeviceType().getNumber();
        name = deviceInfo.getName();
        address = deviceInfo.getAddress();
        userId = deviceInfo.getUserId();
        userPassword = deviceInfo.getUserPw();
        portWatch = deviceInfo.getPortWatch();
        portAdmin = deviceInfo.getPortAdmin();
        supportUnityPort = deviceInfo.getIsSupportUnityPort();
        // Only ADDRESS_TYPE_FEN gives true; any other address type gives false.
        isFenAddressType = deviceInfo.getAddressType() == RpType.AddressType.ADDRESS_TYPE_FEN;
        // Set to false whatever the message holds.
        isRelay = false;
        passwordEncrypted = deviceInfo.getIsPasswordEncrypted();
        macAddress = deviceInfo.getMacAddress();
        fenServerAddress = deviceInfo.getFenServerAddress();
        fenServerPort = deviceInfo.getFenServerPort();
        // The sort values, favorite, isLocal, isDirty and note are kept only on the phone, so they
        // reset to neutral values here.
        sortOrder = 0;
        sortGroup = 0;
        favorite = false;
        isLocal = false;
        isDirty = false;
        note = "";

        // Supported features
        supportSearch = deviceInfo.getIsSupportSearch();
        supportTwoFactorAuth = deviceInfo.getIsSupport2FA();
        supportPush = deviceInfo.getIsSupportPush();
        supportSyraRa = deviceInfo.getIsSupportSyraRa();

        cameraCount = deviceInfo.getCameraCount();
        portSearch = deviceInfo.getPortSearch();
        portAudio = deviceInfo.getPortAudio();
        // The message carries no user lists, so both lists are emptied.
        allowedUsers.clear();
        blockedUsers.clear();

        // The serial number is cleared rather than read from the message.
        serialNumber = "";
        deviceName = deviceInfo.getDeviceName();
        productName = deviceInfo.getProductName();
    }
}
