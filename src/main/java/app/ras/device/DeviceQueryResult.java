/*
 * Holds the IP address and the admin, search and watch ports of one FEN query reply, filled by
 * readQueryData from a RpStruct.QueryData.
 */
package app.ras.device;

import com.zennenor.android.redx.rp.RpStruct;

public final class DeviceQueryResult {
    public int adminPort;
    public int watchPort;
    public int searchPort;
    public int listIndex = -1;
    public String ipAddress = "";

    /**
     * readQueryData leaves listIndex alone, so it keeps -1 or whatever value it had before.
     */
    public final void readQueryData(RpStruct.QueryData queryData) {
        ipAddress = queryData.getIpAddress();
        adminPort = queryData.getAdminPort();
        queryData.getAudioPort();
        searchPort = queryData.getSearchPort();
        watchPort = queryData.getWatchPort();
        queryData.getNatType();
    }
}
