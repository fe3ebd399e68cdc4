/*
 * Keeps per-screen video size, flip state, an active flag and the renderer's dewarp size in static
 * maps keyed by screen index, and turns them into a fit size for a display area. updateDewarp
 * writes size, flip and dewarp values together and then tells the static listener, while setActive
 * and clearAll change the rest. computeFitSize reads the maps to shrink an area to the video's
 * aspect ratio. Writes in setActive, updateDewarp and clearAll all lock on the widths map.
 */
package app.screen;

import com.zennenor.android.redx.common.RjImageTransformer;

import java.util.HashMap;

public final class DewarpManager {
    /**
     * Notified after each stored change in updateDewarp; while it is null nobody is told.
     */
    public static DewarpListener listener;
    public static final DewarpManager INSTANCE = null;
    /**
     * Video width per screen index; this map is also the lock object for every write to these
     * maps.
     */
    public static HashMap<Integer, Integer> widths = new HashMap<Integer, Integer>();
    public static HashMap<Integer, Integer> heights = new HashMap<Integer, Integer>();
    /**
     * Flip state per screen; computeFitSize uses the dewarp size only when this is true.
     */
    public static HashMap<Integer, Boolean> flipped = new HashMap<Integer, Boolean>();
    /**
     * Set by setActive; a flipped screen also needs this true for its dewarp size to be used.
     */
    public static HashMap<Integer, Boolean> active = new HashMap<Integer, Boolean>();
    /**
     * Dewarp width and height from RjImageTransformer for the channel and camera last passed to
     * updateDewarp for that screen.
     */
    public static HashMap<Integer, Integer> dewarpRx = new HashMap<Integer, Integer>();
    public static HashMap<Integer, Integer> dewarpRy = new HashMap<Integer, Integer>();

    /**
     * A screen with no stored flip state counts as not flipped.
     */
    public static final boolean isFlipped(final int screenIndex) {
        boolean isFlipped = false;
        if (DewarpManager.flipped.containsKey(screenIndex)) {
            isFlipped = DewarpManager.flipped.get(screenIndex);
        }
        return isFlipped;
    }

    /**
     * Locks on widths like the other writers, even though it only changes active.
     */
    public static final void setActive(final int screenIndex, final boolean isActive) {
        synchronized (DewarpManager.widths) {
            DewarpManager.active.put(screenIndex, isActive);
        }
    }

    /**
     * 0 means no size is stored for this screen, which computeFitSize treats as having no video
     * size.
     */
    public static final int getWidth(final int screenIndex) {
        if (DewarpManager.widths.containsKey(screenIndex)) {
            return DewarpManager.widths.get(screenIndex);
        }
        return 0;
    }

    public static final int getHeight(final int screenIndex) {
        if (DewarpManager.heights.containsKey(screenIndex)) {
            return DewarpManager.heights.get(screenIndex);
        }
        return 0;
    }

    /**
     * True once any screen has a stored size; it does not check a particular index.
     */
    public static final boolean isReady() {
        return DewarpManager.widths.size() > 0 && DewarpManager.heights.size() > 0;
    }

    /**
     * Stores the size and flip state for a screen and asks the renderer for the dewarp size of the
     * channel and camera. Returns false with nothing changed only when width, height and flip all
     * match the stored values; otherwise it notifies the listener with the channel and camera and
     * returns true.
     */
    public static final boolean updateDewarp(final int screenIndex, final int channel, final int camera, final int width, final int height, final boolean flipped) {
        // A screen with a stored size is compared first; a new screen falls through to the
        // unconditional store below.
        if (DewarpManager.widths.containsKey(screenIndex) && DewarpManager.heights.containsKey(screenIndex)) {
            final Integer storedWidth = DewarpManager.widths.get(screenIndex);
            if (storedWidth != null && storedWidth.intValue() == width) {
                final Integer storedHeight = DewarpManager.heights.get(screenIndex);
                // areEqual also handles a missing flip entry, where null is compared against the
                // Boolean and so counts as a change.
                if (storedHeight != null && storedHeight.intValue() == height && kotlin.jvm.internal.Intrinsics.areEqual(DewarpManager.flipped.get(screenIndex), Boolean.valueOf(flipped))) {
                    return false;
                }
            }
            // All five values for the screen are written together under the widths lock.
            synchronized (DewarpManager.widths) {
                DewarpManager.widths.put(screenIndex, width);
                DewarpManager.heights.put(screenIndex, height);
                DewarpManager.flipped.put(screenIndex, flipped);
                DewarpManager.dewarpRx.put(screenIndex, RjImageTransformer.getInstance().getDewarpInfoRx(channel, camera));
                DewarpManager.dewarpRy.put(screenIndex, RjImageTransformer.getInstance().getDewarpInfoRy(channel, camera));
            }
            // Read once into a local so the null check and the call use the same listener.
            final DewarpListener dewarpListener = DewarpManager.listener;
            if (dewarpListener != null) {
                dewarpListener.onDewarpChanged(screenIndex, channel, camera);
            }
            return true;
        }
        // First size for this screen: stored and reported without comparison, so this path always
        // returns true.
        synchronized (DewarpManager.widths) {
            DewarpManager.widths.put(screenIndex, width);
            DewarpManager.heights.put(screenIndex, height);
            DewarpManager.flipped.put(screenIndex, flipped);
            DewarpManager.dewarpRx.put(screenIndex, RjImageTransformer.getInstance().getDewarpInfoRx(channel, camera));
            DewarpManager.dewarpRy.put(screenIndex, RjImageTransformer.getInstance().getDewarpInfoRy(channel, camera));
        }
        final DewarpListener dewarpListener = DewarpManager.listener;
        if (dewarpListener != null) {
            dewarpListener.onDewarpChanged(screenIndex, channel, camera);
        }
        return true;
    }

    /**
     * Active flags are cleared too, so afterwards every screen reads as not flipped, inactive and
     * size 0.
     */
    public static final void clearAll() {
        synchronized (DewarpManager.widths) {
            DewarpManager.widths.clear();
            DewarpManager.heights.clear();
            DewarpManager.flipped.clear();
            DewarpManager.active.clear();
            DewarpManager.dewarpRx.clear();
            DewarpManager.dewarpRy.clear();
        }
    }

    /**
     * Starts from the given area; for a flipped, active screen the dewarp size is the source size,
     * otherwise, or when either dewarp value is 0, the stored video size is used. With no usable
     * size the area comes back unchanged.
     */
    public static final FitSize computeFitSize(final int screenIndex, final float width, final float height) {
        final FitSize fitSize = new FitSize(width, height);
        int videoWidth = 0;
        int videoHeight = 0;
        if (isFlipped(screenIndex)) {
            boolean isActive;
            if (DewarpManager.active.containsKey(screenIndex)) {
                isActive = DewarpManager.active.get(screenIndex);
            }
            else {
                isActive = false;
            }
            if (isActive) {
                if (DewarpManager.dewarpRx.containsKey(screenIndex)) {
                    videoWidth = DewarpManager.dewarpRx.get(screenIndex);
                }
                if (DewarpManager.dewarpRy.containsKey(screenIndex)) {
                    videoHeight = DewarpManager.dewarpRy.get(screenIndex);
                }
            }
        }
        if (videoWidth == 0 || videoHeight == 0) {
            videoWidth = getWidth(screenIndex);
            videoHeight = getHeight(screenIndex);
        }
        if (videoWidth != 0 && videoHeight != 0) {
            final float sourceHeight = videoHeight;
            final float fitWidth = fitSize.width;
            final float sourceWidth = videoWidth;
            final float fitHeight = fitSize.height;
            // Shrinks one side so the area keeps the video's aspect ratio
            if (sourceHeight * fitWidth <= sourceWidth * fitHeight) {
                // Example: video 1920x1080 in a 400x400 area gives 1080*400=432000 <=
                // 1920*400=768000, so height becomes 400*(1080/1920)=225 and width stays 400.
                fitSize.height = fitWidth * (sourceHeight / sourceWidth);
            }
            else {
                // Example: video 1080x1920 in 400x400 gives 1920*400 > 1080*400, so width becomes
                // 400*(1080/1920)=225 and height stays 400.
                fitSize.width = fitHeight * (sourceWidth / sourceHeight);
            }
        }
        return fitSize;
    }

    /**
     * Mutable width and height in the same units as the area passed in; computeFitSize shrinks at
     * most one of them.
     */
    public static final class FitSize
    {
        public float width;
        public float height;

        public FitSize(final float width, final float height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Told the screen index, channel and camera whenever updateDewarp stores a change.
     */
    public interface DewarpListener
    {
        void onDewarpChanged(final int index, final int channel, final int camera);
    }
}
