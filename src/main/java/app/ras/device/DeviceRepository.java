/*
 * Process-wide store of saved devices kept in the static list devices. The list is loaded from
 * RAS5_SITE.json, with FEN backups from RAS5_FEN_BACKUP.json, when the class is first used, and it
 * is written back as JSON. Lookups by key, name or serial scan the list in order, and a miss
 * returns a fresh DeviceEntry with primaryKey -1 instead of null, so callers check isNewDevice.
 * Favorites keep sortOrder values from 0 up and other entries from 10000 up. Only sortDevices
 * (also through toggleFavorite), updateFromDeviceInfo and deleteDevice write the file themselves;
 * changes from addDevice or updateDevice reach disk at the next saveDevices.
 */
package app.ras.device;

import androidx.preference.PreferenceManager;

import app.site.ui.FileStorage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.rasmobile.util.App;
import com.zennenor.android.redx.rp.RpStruct;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

import kotlin.text.StringsKt;

public final class DeviceRepository {
    /**
     * Read position for nextDevice, which advances it after each read. No method here resets it.
     */
    public static int cursor;
    public static final DeviceRepository INSTANCE = new DeviceRepository();
    public static ArrayList<DeviceEntry> devices = new ArrayList<>();
    public static DeviceEntry emptyDevice = new DeviceEntry();
    public static ArrayList<DeviceQueryResult> fenBackups = new ArrayList<>();

    // Load the saved sites and, if there are any, the FEN backups.
    static {
        String siteJson = FileStorage.readText("RAS5_SITE.json");
        if (siteJson.length() != 0) {
            Gson gson = new GsonBuilder().setLenient().serializeNulls().create();
            // Replaces the empty list with the loaded one, so any list reference taken earlier no
            // longer points at devices.
            devices = gson.fromJson(siteJson, new DeviceEntryListType().getType());
            String fenBackupJson = FileStorage.readText("RAS5_FEN_BACKUP.json");
            if (fenBackupJson.length() != 0) {
                fenBackups = gson.fromJson(fenBackupJson, new DeviceQueryListType().getType());
            }
        }
    }

    /**
     * Returns one more than the highest non-favorite sortOrder, and never less than 10000;
     * favorites are skipped. With non-favorites at 10000 and 10003 it returns 10004; with none it
     * returns 10000.
     */
    public final int nextSortOrder() {
        int order = 10000;
        int count = devices.size();
        for (int i = 0; i < count; i++) {
            if (!devices.get(i).favorite && devices.get(i).sortOrder >= order) {
                order = devices.get(i).sortOrder + 1;
            }
        }
        return order;
    }

    /**
     * A negative key means the entry is not stored. Keys from addDevice are at least 1, and
     * loadFromDeviceInfo sets 0, which also counts as stored.
     */
    public final boolean isNewDevice(DeviceEntry device) {
        return device.primaryKey < 0;
    }

    /**
     * Stores a copy, so later changes to from do not reach the list. The entry gets a fresh key
     * and goes at the end of the non-favorite order, even if from.favorite is true. Returns the
     * new key and does not save the file.
     */
    public final int addDevice(DeviceEntry from) {
        DeviceEntry newEntry = new DeviceEntry();
        newEntry.copyFrom(from);

        String key = App.instance.getApplicationContext().getString(R.string.RK_SETTING_INT_LAST_PRIMARY_KEY);
        // The counter is increased and written before the uniqueness check, so each call uses up
        // at least one value.
        int nextKey = PreferenceManager.getDefaultSharedPreferences(App.instance.getApplicationContext()).getInt(key, 0) + 1;
        key = App.instance.getApplicationContext().getString(R.string.RK_SETTING_INT_LAST_PRIMARY_KEY);
        PreferenceManager.getDefaultSharedPreferences(App.instance.getApplicationContext())
                .edit()
                .putInt(key, nextKey)
                .apply();

        ArrayList<Integer> primaryKeys = new ArrayList<>();
        for (DeviceEntry entry : devices) {
            primaryKeys.add(entry.primaryKey);
        }

        // apply() updates the in-memory preferences at once, so each pass rereads the value just
        // written and adds one. With the counter at 4 and keys 5 and 6 taken, the tries are 5, 6,
        // then 7.
        while (primaryKeys.contains(nextKey)) {
            key = App.instance.getApplicationContext().getString(R.string.RK_SETTING_INT_LAST_PRIMARY_KEY);
            nextKey = PreferenceManager.getDefaultSharedPreferences(App.instance.getApplicationContext()).getInt(key, 0) + 1;
            key = App.instance.getApplicationContext().getString(R.string.RK_SETTING_INT_LAST_PRIMARY_KEY);
            PreferenceManager.getDefaultSharedPreferences(App.instance.getApplicationContext())
                    .edit()
                    .putInt(key, nextKey)
                    .apply();
        }

        newEntry.primaryKey = nextKey;
        // Computed before the add, so the new entry is placed after every existing non-favorite.
        newEntry.sortOrder = nextSortOrder();

        devices.add(newEntry);

        return newEntry.primaryKey;
    }

    /**
     * Name match ignoring case, the same call used for serial lookup.
     */
    public final boolean hasDeviceNamed(final String name) {
        int found = -1;
        int count = devices.size();
        for (int i = 0; i < count; i++) {
            // The first match stops the scan; only whether a match exists is returned.
            if (StringsKt.equals(devices.get(i).name, name, true)) {
                found = i;
                break;
            }
        }

        return found > -1;
    }

    /**
     * Returns the stored object for the first case-insensitive match, so changes to it change the
     * list. A miss returns a new unstored entry with primaryKey -1.
     */
    public final DeviceEntry findBySerial(final String serialNo) {
        int index = -1;
        int count = devices.size();
        for (int i = 0; i < count; i++) {
            if (StringsKt.equals(devices.get(i).serialNumber, serialNo, true)) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            return devices.get(index);
        }

        return new DeviceEntry();
    }

    public final int deviceCount() {
        return devices.size();
    }

    /**
     * Returns the entry at cursor and moves cursor on. Past the end it keeps returning new
     * unstored entries while cursor keeps growing.
     */
    public final DeviceEntry nextDevice() {
        DeviceEntry entry;
        int index = cursor++;
        if (index < devices.size()) {
            entry = devices.get(index);
        } else {
            entry = new DeviceEntry();
        }

        return entry;
    }

    /**
     * Lists of 0 or 1 entry are not renumbered, but saved all the same.
     */
    public final void sortDevices() {
        // The sort is stable, so equal sortOrder values keep their list order. For example, a
        // favorite at 2, non-favorites at 10005 and 10001, and a favorite at 0 sort to 0, 2,
        // 10001, 10005 and are renumbered 0, 1, 10000, 10001.
        if (devices.size() > 1) {
            // Sort by sortOrder.
            CollectionsKt.sortWith(
                    devices,
                    new PriorityComparator<DeviceEntry>()
            );

            // Renumber the favorites from 0.
            int count = devices.size();
            int favoriteOrder = 0;
            for (int i = 0; i < count; i++) {
                if (devices.get(i).favorite) {
                    devices.get(i).sortOrder = favoriteOrder;
                    favoriteOrder++;
                }
            }

            // Renumber the non-favorite devices from 10000.
            int nonFavoriteOrder = 10000;
            count = devices.size();
            for (int i = 0; i < count; i++) {
                if (!devices.get(i).favorite) {
                    devices.get(i).sortOrder = nonFavoriteOrder;
                    nonFavoriteOrder++;
                }
            }
        }

        saveDevices();
    }

    public final void saveDevices() {
        FileStorage.writeText(
                "RAS5_SITE.json",
                new GsonBuilder().setLenient().serializeNulls().create().toJson(devices),
                true
        );
    }

    /**
     * Writes fenBackups in the same lenient JSON form that the static initializer reads back.
     */
    public final void saveFenBackups() {
        FileStorage.writeText(
                "RAS5_FEN_BACKUP.json",
                new GsonBuilder().setLenient().serializeNulls().create().toJson(fenBackups),
                true
        );
    }

    /**
     * The scan does not stop at a match, so with duplicate keys the last matching index wins.
     * Returns -1 when the key is absent.
     */
    public final int indexOfPrimaryKey(int primaryKey) {
        int index = -1;
        int position = 0;
        for (DeviceEntry item : devices) {
            if (item.primaryKey == primaryKey) {
                index = position;
            }
            position++;
        }

        return index;
    }

    /**
     * An unknown key returns false and changes nothing. Removing a favorite moves the entry to the
     * end of the non-favorite range; adding one places it after the highest favorite, so favorites
     * at 0 and 1 give 2. It then renumbers, saves and returns the new flag.
     */
    public final boolean toggleFavorite(int primaryKey) {
        DeviceEntry entry = findByPrimaryKey(primaryKey);

        if (!isNewDevice(entry)) {
            boolean isFavorite = entry.favorite;
            if (isFavorite) {
                entry.sortOrder = nextSortOrder();
            } else {
                int nextOrder = 0;
                int count = devices.size();
                for (int i = 0; i < count; i++) {
                    int itemOrder = devices.get(i).sortOrder;
                    if (devices.get(i).favorite && itemOrder >= nextOrder) {
                        nextOrder = itemOrder + 1;
                    }
                }

                entry.sortOrder = nextOrder;
            }

            // The flag is flipped only after the new order is chosen, so the favorite scan above
            // and nextSortOrder both skip this entry.
            entry.favorite = !isFavorite;

            sortDevices();

            return entry.favorite;
        }

        return false;
    }

    /**
     * Copies every field into the stored entry with the same key and does nothing if there is
     * none. The file is not written here.
     */
    public final void updateDevice(final DeviceEntry device) {
        int index = indexOfPrimaryKey(device.primaryKey);
        if (index >= 0) {
            devices.get(index).copyFrom(device);
        }
    }

    public final void updateFromDeviceInfo(
            int primaryKey,
            final RpStruct.DeviceInfo deviceInfo) {
        if (deviceInfo.getProductName().length() == 0) {
            // Invalid deviceInfo; Do not update site info.
            return;
        }

        DeviceEntry entry = findByPrimaryKey(primaryKey);
        if (!isNewDevice(entry)) {
            entry.cameraCount = deviceInfo.getCameraCount();
            entry.supportSearch = deviceInfo.getIsSupportSearch();
            entry.supportSyraRa = deviceInfo.getIsSupportSyraRa();
            entry.supportPush = deviceInfo.getIsSupportPush();
            entry.supportTwoFactorAuth = deviceInfo.getIsSupport2FA();
            entry.deviceType = deviceInfo.getDeviceType().getNumber();

            // A MAC address is filled in only when none is stored and the message carries one; an
            // existing MAC is never overwritten.
            if (deviceInfo.getMacAddress().length() > 0 && entry.macAddress.length() == 0) {
                entry.macAddress = deviceInfo.getMacAddress();
            }

            // entry is the stored object itself, so this copies it onto itself and the changes are
            // already in place before the save.
            updateDevice(entry);

            saveDevices();
        }
    }

    /**
     * Removes the entry with this key, if any, and writes the site file.
     */
    public final void deleteDevice(int primaryKey) {
        int index = indexOfPrimaryKey(primaryKey);
        if (index >= 0) {
            devices.remove(index);
            saveDevices();
        }
    }

    /**
     * On a miss this returns a new entry that is not added to the list, so changes made to it are
     * not kept.
     */
    public final DeviceEntry findByPrimaryKey(int primaryKey) {
        int index = indexOfPrimaryKey(primaryKey);
        if (index != -1) {
            return devices.get(index);
        }

        return new DeviceEntry();
    }

    /**
     * Uses an exact, case-sensitive match; an unknown key gives false.
     */
    public final boolean isBlockedUser(int primaryKey, final String userId) {
        DeviceEntry entry = findByPrimaryKey(primaryKey);
        if (!isNewDevice(entry)) {
            return entry.blockedUsers.contains(userId);
        }

        return false;
    }

    public final boolean isAllowedUser(int primaryKey, final String userId) {
        DeviceEntry entry = findByPrimaryKey(primaryKey);
        if (!isNewDevice(entry)) {
            return entry.allowedUsers.contains(userId);
        }

        return false;
    }

    public final int countFavorites() {
        int favoriteCount = 0;
        int count = devices.size();
        for (int i = 0; i < count; i++) {
            if (devices.get(i).favorite) {
                favoriteCount++;
            }
        }

        return favoriteCount;
    }

    public final int countSyraRaDevices() {
        int syraRaDeviceCount = 0;
        for (DeviceEntry device : devices) {
            if (device.supportSyraRa) {
                syraRaDeviceCount++;
            }
        }

        return syraRaDeviceCount;
    }
}
