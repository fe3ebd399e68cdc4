/*
 * Static helpers over the app's default shared preferences, where each key name comes from a
 * string resource resolved through App.instance's context. The boolean and string getters and
 * setters underlie typed wrappers for the FEN and push address and port, the auto-disconnect time
 * and development flags. String reads turn null or blank values into "", so a passed-in default
 * applies only when the key is absent. The address setters store the value plus a list index: 0
 * for the global address, 1 for Korea and 2 for anything else.
 */
package app.ras.settings;

import androidx.preference.PreferenceManager;

import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.rasmobile.util.App;

import app.ui.setting.SettingsFragment;
import app.settings.AppSettings;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SettingsPrefs {
    public static String versionName = "";

    public static final boolean getBooleanSetting(final int rkIdentifier, final boolean defaultValue) {
        String rkName = App.instance.getApplicationContext().getString(rkIdentifier);
        return PreferenceManager.getDefaultSharedPreferences(App.instance.getApplicationContext())
                .getBoolean(rkName, defaultValue);
    }

    /**
     * apply() updates the in-memory value at once and writes to disk in the background, so a read
     * right after this sees the new value.
     */
    public static final void setBooleanSetting(final int rkIdentifier, final boolean value) {
        String rkName = App.instance.getApplicationContext().getString(rkIdentifier);
        PreferenceManager.getDefaultSharedPreferences(App.instance.getApplicationContext())
                .edit()
                .putBoolean(rkName, value)
                .apply();
    }

    /**
     * A blank or non-numeric stored value throws NumberFormatException and falls back to
     * app_default_fen_port. A stored "" parses as an error and gives the default.
     */
    public static final int getFenPort() {
        try {
            int defaultPort = Integer.parseInt(App.instance.getApplicationContext().getString(R.string.app_default_fen_port));
            return Integer.parseInt(getStringSetting(R.string.RK_SETTING_STRING_FEN_PORT, String.valueOf(defaultPort)));
        } catch (NumberFormatException ignored) {
            return Integer.parseInt(App.instance.getApplicationContext().getString(R.string.app_default_fen_port));
        }
    }

    /**
     * Both the development switch and the stored flag, which defaults to false, must be on.
     */
    public static final boolean isDevelopmentSiteAddWithoutScan() {
        return SettingsFragment.developmentEnabled
                && getBooleanSetting(R.string.RK_SETTING_BOOL_DEVELOPMENT_SITE_ADD_WITHOUT_SCAN, false);
    }

    public static final String getPushAddress() {
        // The region with ordinal 1 uses the Korea push address.
        return getStringSetting(R.string.RK_SETTING_STRING_PUSH_ADDRESS_VALUE,
                AppSettings.getTimeZoneRegion().ordinal() != 1
                        ? AppSettings.getGlobalPushAddress()
                        : AppSettings.getKoreaPushAddress());
    }

    /**
     * The port is returned as a string, as stored, and is not parsed.
     */
    public static final String getPushPort() {
        return getStringSetting(R.string.RK_SETTING_STRING_PUSH_PORT,
                App.instance.getApplicationContext().getString(R.string.app_default_push_port));
    }

    public static final boolean isFrameReceiveInformationEnabled() {
        return SettingsFragment.developmentEnabled
                && getBooleanSetting(R.string.RK_SETTING_BOOL_DEVELOPMENT_FRAME_RECEIVE_INFORMATION, false);
    }

    /**
     * Null and blank values both come back as "", so callers never see null; that empty
     * result replaces the caller's default too.
     */
    public static final String getStringSetting(final int rkIdentifier, final String defaultValue) {
        String rkName = App.instance.getApplicationContext().getString(rkIdentifier);
        String value = PreferenceManager.getDefaultSharedPreferences(App.instance.getApplicationContext())
                .getString(rkName, defaultValue);
        if (value == null || StringsKt.isBlank(value)) {
            return "";
        }
        return value;
    }

    /**
     * Under the SharedPreferences contract, a null value removes the key, so later reads return
     * their defaults.
     */
    public static final void setStringSetting(final int rkIdentifier, final String value) {
        String rkName = App.instance.getApplicationContext().getString(rkIdentifier);
        PreferenceManager.getDefaultSharedPreferences(App.instance.getApplicationContext())
                .edit()
                .putString(rkName, value)
                .apply();
    }

    /**
     * There is no fallback: a blank or non-numeric stored value makes this throw
     * NumberFormatException.
     */
    public static final int getAutoDisconnectSeconds() {
        return Integer.parseInt(getStringSetting(R.string.RK_SETTING_STRING_AUTO_DISCONNECT, "10"));
    }

    /**
     * The match is exact, so a value that differs from the global or Korea address only by case or
     * spaces still gets index "2".
     */
    public static final void setFenAddress(final String value) {
        setStringSetting(R.string.RK_SETTING_STRING_FEN_ADDRESS_VALUE, value);

        String index;
        if (Intrinsics.areEqual(value, AppSettings.getGlobalFenAddress())) {
            index = "0";
        } else if (Intrinsics.areEqual(value, AppSettings.getKoreaFenAddress())) {
            index = "1";
        } else {
            index = "2";
        }

        setStringSetting(R.string.RK_SETTING_STRING_FEN_ADDRESS_LIST_INDEX, index);
    }

    /**
     * The stored value wins whenever it is non-blank; otherwise the default from AppSettings is
     * used.
     */
    public static final String getFenAddress() {
        return getStringSetting(R.string.RK_SETTING_STRING_FEN_ADDRESS_VALUE, AppSettings.getDefaultFenAddress());
    }

    /**
     * Uses the same index scheme as setFenAddress, comparing against the global and Korea push
     * addresses.
     */
    public static final void setPushAddress(final String value) {
        setStringSetting(R.string.RK_SETTING_STRING_PUSH_ADDRESS_VALUE, value);

        String index;
        if (Intrinsics.areEqual(value, AppSettings.getGlobalPushAddress())) {
            index = "0";
        } else if (Intrinsics.areEqual(value, AppSettings.getKoreaPushAddress())) {
            index = "1";
        } else {
            index = "2";
        }

        setStringSetting(R.string.RK_SETTING_STRING_PUSH_ADDRESS_LIST_INDEX, index);
    }

    /**
     * Only ever sets the flag to true; no method here clears it.
     */
    public static final void unlockPushFunction() {
        setBooleanSetting(R.string.RK_SETTING_BOOL_UNLOCK_PUSH_FUNCTION, true);
    }

    public static final void unlockTfaFunction() {
        setBooleanSetting(R.string.RK_SETTING_BOOL_UNLOCK_TFA_FUNCTION, true);
    }
}
