/*
 * Gives Gson the full generic list type for parsing old-format records.
 */
package app.cybebex;

import java.util.ArrayList;

public final class PushMessageJsonListType extends com.google.gson.reflect.TypeToken<ArrayList<PushMessageJson>> {
}
