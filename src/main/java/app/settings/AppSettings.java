/*
 * Reads build-time configuration from Android string resources and derives defaults from it,
 * choosing Korea or global server addresses from the device's default time zone.
 */
package app.settings;

import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.rasmobile.util.App;

import java.util.TimeZone;

import kotlin.text.StringsKt;

public final class AppSettings {

  /**
   * Case-insensitive match on "true"; any other text, such as "yes" or "1", gives false.
   */
  public static final boolean getBooleanResource(int resourceId) {
      final String flag = App.instance.getApplicationContext().getString(resourceId);

    return StringsKt.compareTo(flag, "true", true) == 0;
  }

  /**
   * Integer.parseInt throws NumberFormatException when the resource is not a plain decimal
   * integer.
   */
  public static final int getIntResource(int resourceId) {
      final CharSequence stringValue =
          App.instance.getApplicationContext().getString(resourceId);

    return Integer.parseInt(stringValue.toString());
  }

  public static final String getStringResource(int resourceId) {
      return App.instance.getApplicationContext().getString(resourceId);
  }

  public enum TimeZoneRegion {
    RAS_TIME_ZONE_GLOBAL,
    RAS_TIME_ZONE_KOREA
  }

  public static final String getAndroidId() { return getStringResource(R.string.app_android_id);}

  public static final boolean isTargetName(String targetName) {
    // Case-insensitive, so "Foo" matches a resource value of "foo".
    return StringsKt.compareTo(getStringResource(R.string.targetName), targetName, true) == 0;
  }

  public static final String getTitle() {
    return getStringResource(R.string.app_title);
  }

  public static final String getDefaultFenAddress() {
    // Example: a device set to Asia/Seoul gets the Korea address; every other zone gets the global
    // one.
    final AppSettings.TimeZoneRegion timeZoneRegion = getTimeZoneRegion();
    switch (timeZoneRegion) {
      case RAS_TIME_ZONE_GLOBAL:
        return getGlobalFenAddress();

      case RAS_TIME_ZONE_KOREA:
        return getKoreaFenAddress();

      default:
        return getGlobalFenAddress();
    }
  }

  public static final int getDefaultAdminPort() {
    return getIntResource(R.string.app_default_service_admin_port);
  }

  public static final int getDefaultWatchPort() {
    return getIntResource(R.string.app_default_watch_port);
  }

  public static final String getFenName() {
    return getStringResource(R.string.app_fen_name_string);
  }

  public static final AppSettings.TimeZoneRegion getTimeZoneRegion() {
    final String timeZoneId = TimeZone.getDefault().getID();
    // A null zone ID is treated as global, and only the exact ID Asia/Seoul maps to Korea.
    if (timeZoneId == null)
      return AppSettings.TimeZoneRegion.RAS_TIME_ZONE_GLOBAL;

    switch (timeZoneId) {
      case "Asia/Seoul":
        return AppSettings.TimeZoneRegion.RAS_TIME_ZONE_KOREA;

      default:
        return AppSettings.TimeZoneRegion.RAS_TIME_ZONE_GLOBAL;
    }
  }


  public static final String getGlobalFenAddress() {
    return getStringResource(R.string.app_default_fen_address_global);
  }

    public static final boolean isIcm() {
        return getBooleanResource(R.string.app_is_icm);
    }

  public static final boolean isSupportIot() {
    return getBooleanResource(R.string.app_is_support_iot);
  }

  public static final boolean isSupportPush() {
    return getBooleanResource(R.string.app_is_support_push);
  }

  public static final String getKoreaFenAddress() {
    return getStringResource(R.string.app_default_fen_address_kor);
  }

  public static final String getKoreaPushAddress() {
    return getStringResource(R.string.app_default_push_address_kor);
  }

  public static final String getGlobalPushAddress() {
    return getStringResource(R.string.app_default_push_address_global);
  }

  public static final String getOldMimeType() {
    return getStringResource(R.string.app_old_mime_type);
  }
}
