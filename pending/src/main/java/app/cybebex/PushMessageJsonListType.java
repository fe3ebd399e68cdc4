package app.cybebex;

import java.util.ArrayList;

/**
 * This is the same type capture for the older ArrayList<PushMessageJson> format.
 */
public final class PushMessageJsonListType extends b.g.d.g0.a<ArrayList<PushMessageJson>> {
}
