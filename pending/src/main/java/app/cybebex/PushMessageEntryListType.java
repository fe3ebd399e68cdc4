package app.cybebex;

import java.util.ArrayList;

/**
 * The subclass captures the generic list type, so the parser can read a JSON array into
 * ArrayList<PushMessageEntry>.
 */
public final class PushMessageEntryListType extends b.g.d.g0.a<ArrayList<PushMessageEntry>> {
}
