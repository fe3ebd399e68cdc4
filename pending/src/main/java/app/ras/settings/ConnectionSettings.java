package app.ras.settings;

/**
 * Plain holder for FEN and push connection values; ports are strings, matching how SettingsPrefs
 * stores them.
 */
public final class ConnectionSettings {
    public boolean fenEnabled;
    public boolean pushEnabled;

    public String fenAddress = "";
    public String pushAddress = "";
    public String fenPort = "";
    public String pushPort = "";
}
