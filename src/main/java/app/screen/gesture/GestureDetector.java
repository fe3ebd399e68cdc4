package app.screen.gesture;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * Gesture state for app.screen.TouchScreen, which feeds it the touch samples: taps, double taps and
 * long taps are timed here, drags and two-finger scales are reported to the listeners.
 */
public final class GestureDetector {

    public interface SingleTapListener {
        void onSingleTap(TouchSample sample);
    }

    public interface DoubleTapListener {
        void onDoubleTap(TouchSample sample);
    }

    public interface LongTapListener {
        void onLongTap(TouchSample sample);
    }

    public interface DragListener {
        void onTouchDown();

        void onDragMove(TouchSample origin, TouchSample previous, TouchSample current);

        void onDragEnd(TouchSample origin);
    }

    public interface ScaleListener {
        void onScaleStart();

        void onScaleMove(TouchSample origin, TouchSample previous, TouchSample current);

        void onTouchRelease(TouchSample origin);
    }

    public SingleTapListener singleTapListener;
    public DoubleTapListener doubleTapListener;
    public LongTapListener longTapListener;
    public DragListener dragListener;
    public ScaleListener scaleListener;

    /** Samples of the current gesture, from its first press. */
    public final ArrayList<TouchSample> samples = new ArrayList<>();
    /** The previous one-finger tap, the reference for a double tap. */
    public TouchSample lastTap = new TouchSample();
    public boolean doubleTapped;
    public boolean dragging;
    public boolean scaling;
    public boolean longTapped;
    public boolean tapCandidate;

    /**
     * All three timeouts are in milliseconds and come from the system's gesture defaults.
     */
    public final long tapTimeout = ViewConfiguration.getTapTimeout();
    public final long doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    public final long longTapTimeout = ViewConfiguration.getLongPressTimeout();
    /**
     * Both slops are in pixels, scaled to the display density.
     */
    public final double touchSlop;
    public final double doubleTapSlop;

    /** Message 1 fires the long tap, message 2 the (delayed) single tap. */
    public final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A timer message arriving while no samples are held does nothing.
            if (samples.isEmpty()) {
                return true;
            }
            TouchSample last = samples.get(samples.size() - 1);
            // A long tap is not reported once a drag or scale has begun. longTapped is set before
            // the listener runs.
            if (msg.what == 1 && longTapListener != null && !dragging && !scaling) {
                longTapped = true;
                longTapListener.onLongTap(last);
            } else if (msg.what == 2 && singleTapListener != null) {
                singleTapListener.onSingleTap(last);
            }
            return true;
        }
    });

    public GestureDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        this.touchSlop = configuration.getScaledTouchSlop();
        this.doubleTapSlop = configuration.getScaledDoubleTapSlop();
    }

    /**
     * How far the gesture moved between two samples: the first point's travel for one finger, the
     * change of the finger span for two.
     */
    public double movement(TouchSample from, TouchSample to) {
        // Both samples need two pointers. If either has one, the first finger's travel is used.
        // The two-finger value is signed: a span going from 100 to 150 gives 50, and a pinch gives
        // a negative value.
        if (from.pointerCount >= 2 && to.pointerCount >= 2) {
            return to.motion.distance() - from.motion.distance();
        }
        return from.motion.point(0).distance(to.motion.point(0));
    }

    /** Starts the drag on its first call, then reports each move. */
    public void drag() {
        if (dragListener == null || samples.isEmpty()) {
            return;
        }
        if (!dragging) {
            dragging = true;
            dragListener.onTouchDown();
        }
        // origin is the first sample of the gesture, previous the one before the last. On the
        // first call with a single sample, all three are the same sample.
        dragListener.onDragMove(samples.get(0), previous(), samples.get(samples.size() - 1));
    }

    /** Reports the release with the last sample; dragging stays set until the next press. */
    public void endDrag() {
        if (dragListener != null && !samples.isEmpty()) {
            dragListener.onDragEnd(samples.get(samples.size() - 1));
        }
    }

    public void scale() {
        if (scaleListener == null || samples.isEmpty()) {
            return;
        }
        if (!scaling) {
            scaling = true;
            scaleListener.onScaleStart();
        }
        scaleListener.onScaleMove(samples.get(0), previous(), samples.get(samples.size() - 1));
    }

    public void endScale() {
        if (scaleListener != null && !samples.isEmpty()) {
            // Unlike endDrag, the release is reported with the first sample of the gesture, not
            // the last.
            scaleListener.onTouchRelease(samples.get(0));
        }
    }

    private TouchSample previous() {
        // With fewer than two samples this falls back to index 0, so an empty list must not reach
        // here. drag and scale check for that first.
        return samples.get(samples.size() >= 2 ? samples.size() - 2 : 0);
    }
}
