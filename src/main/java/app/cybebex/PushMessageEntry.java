/*
 * Holds one push message as an id plus device, event, network-alarm, ANPR and INEX parts, each
 * starting from a generator default; the cache stores and serializes lists of it.
 */
package app.cybebex;

import com.zennenor.android.redx.rp.RpStruct;
import com.zennenor.android.redx.util.RpStructGenerator;

public final class PushMessageEntry {
    public String id = "";
    public RpStruct.PushMessageDevice device = RpStructGenerator.pushMessageDevice();
    public RpStruct.PushMessageEvent event = RpStructGenerator.pushMessageEvent();
    public RpStruct.PushMessageNetworkAlarmEvent networkAlarm = RpStructGenerator.pushMessageNetworkAlarmEvent();
    public RpStruct.PushMessageAnprEvent anprEvent = RpStructGenerator.pushMessageAnprEvent();
    public RpStruct.PushMessageINEX inexEvent = RpStructGenerator.pushMessageINEX();
}
