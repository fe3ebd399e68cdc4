/*
 * Gives Gson the full generic list type for parsing saved entries.
 */
package app.cybebex;

import java.util.ArrayList;

public final class PushMessageEntryListType extends com.google.gson.reflect.TypeToken<ArrayList<PushMessageEntry>> {
}
