package app.ras.settings;

/**
 * Plain holder for the app's own settings saved in RAS5_SETTINGS.json: the app password lock, this
 * phone's id and name, and its push token.
 */
public final class ConnectionSettings {
    public boolean passwordEnabled;
    public boolean fingerprintEnabled;

    public String deviceId = "";
    public String deviceModel = "";
    public String password = "";
    public String gcmRegisterId = "";
}
