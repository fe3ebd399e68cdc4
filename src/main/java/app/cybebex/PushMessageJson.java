package app.cybebex;

/**
 * One push record of the old flat file RAS5_PUSH.json; PushMessageCache converts these into
 * PushMessageEntry.
 */
public final class PushMessageJson {
    /**
     * Every field starts as "", so a record built without one of its values holds empty text
     * rather than null.
     */
    public String id = "";
    public String siteKey = "";
    public String siteName = "";
    public String type = "";
    public String channel = "";
    public String subChannel = "";
    public String data = "";
    public String dateTime = "";
    public String level = "";
    public String associatedChannels = "";
    public String userType = "";
    public String additionalData = "";
    public String localTime = "";
    public String localMsec = "";
}
