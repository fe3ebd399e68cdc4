package app.screen.gesture;

import android.view.MotionEvent;

import com.zennenor.android.redx.type.RMotionF;

/**
 * One touch event as the gesture detector keeps it: pointer count, masked action, event time and
 * the touch points (one or two).
 */
public final class TouchSample {
    public final int pointerCount;
    public final int action;
    public final long time;
    public final RMotionF motion;

    /** A blank sample (one pointer, time 0, action -1): no previous tap. */
    public TouchSample() {
        this.pointerCount = 1;
        this.action = -1;
        this.time = 0L;
        this.motion = new RMotionF(0.0, 0.0);
    }

    public TouchSample(MotionEvent event) {
        this.pointerCount = event.getPointerCount();
        // The masked action drops the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // compare directly.
        this.action = event.getActionMasked();
        // Event time is on the uptime clock, the same clock Handler delays use.
        this.time = event.getEventTime();
        // Only the first two pointers are kept. A third finger adds nothing to the motion.
        if (this.pointerCount >= 2) {
            this.motion = new RMotionF(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
        } else {
            this.motion = new RMotionF(event.getX(0), event.getY(0));
        }
    }
}
