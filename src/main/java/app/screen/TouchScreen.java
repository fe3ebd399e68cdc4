/*
 * Turns raw touch events on an overlay view into gestures and forwards them to one listener given
 * at construction, according to a separate mode for each gesture type. onTouchEvent records every
 * MotionEvent as a TouchSample in the GestureDetector's sample list and decides between tap,
 * double tap, long tap, one-finger drag and two-finger scale. The detector reports results through
 * the five listener interfaces this view implements and registers itself as. Those callbacks map
 * gestures to listener calls such as PTZ moves, zoom commands, swipes or ROI rectangles, and set
 * the flags and points that onDraw uses to paint a PTZ guide line, a dim hint layer and the ROI
 * frame. All modes start as DISABLED, so apart from the plain tap and the touching callbacks
 * nothing is reported until a setter picks a mode.
 */
package app.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.rasmobile.util.App;
import com.zennenor.android.redx.type.RMotionF;
import com.zennenor.android.redx.type.RPointF;

import java.util.ArrayList;

import app.screen.gesture.GestureDetector;
import app.screen.gesture.TouchSample;
import app.site.ui.SiteIconHelper;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.ranges.RangesKt;
import kotlin.reflect.KProperty;
import pip.render.GlVideoScreen;

/**
 * 터치패널 컨트롤 뷰
 * 터치 컨트롤을 수행한다.
 * 터치입력은 {@link GestureDetector}를 통해 판정한다.
 * 터치 기능 사용을 위해서는 모드설정이 필요하다.
 * @see SingleTapMode
 * @see DoubleTapMode
 * @see LongTapMode
 * @see DragMode
 * @see ScaleMode
 */
public final class TouchScreen extends FrameLayout implements GestureDetector.DragListener, GestureDetector.SingleTapListener, GestureDetector.DoubleTapListener, GestureDetector.LongTapListener, GestureDetector.ScaleListener {
    /**
     * Property references for the two not-null delegates, filled by the static initializer: index
     * 0 is the gesture detector, index 1 the listener.
     */
    public static final KProperty[] PROPERTIES;
    /**
     * Holds the GestureDetector; like any Delegates.notNull property it throws if read before the
     * constructor sets it.
     */
    public final ReadWriteProperty gestureDetectorDelegate;
    public final ReadWriteProperty listenerDelegate;
    /**
     * Pixel sizes converted from dp in the constructor, used only by onDraw for the PTZ line, its
     * dots and ring, the hint text and the ROI frame.
     */
    public final float lineWidth;
    public final float startDotRadius;
    public final float ringStrokeWidth;
    public final float ringRadius;
    public final float endDotRadius;
    public final float textSize;
    public final float roiStrokeWidth;
    public TouchScreen.DoubleTapMode doubleTapMode;
    public TouchScreen.DragMode dragMode;
    public TouchScreen.LongTapMode longTapMode;
    public TouchScreen.ScaleMode scaleMode;
    public TouchScreen.SingleTapMode singleTapMode;
    /**
     * Cells per row and per column of the grid used by LAYOUT_SWITCH; it starts at 1, so every
     * double tap maps to index 0 until setLayout changes it.
     */
    public int layoutDivisions;
    /**
     * View size in pixels from onSizeChanged, used to turn touch positions and offsets into
     * fractions and cell indexes.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * When set, onDraw darkens the whole view and centers the ROI drag hint; an ROI drag end
     * clears it.
     */
    public boolean dimBackground;
    /**
     * True while a PAGE_SWIPE, PTZ_MOVE or ROI_DRAW drag is in progress; in PAGE_SWIPE it limits
     * each drag to one swipe, and onDragEnd clears it.
     */
    public boolean gestureActive;
    public boolean roiVisible;
    public boolean ptzLineVisible;
    /**
     * Set once a COMMAND_ZOOM zoom-in or zoom-out has gone out during the current touch, so each
     * pinch sends at most one such command.
     */
    public boolean zoomPending;
    /**
     * Direction code last passed to onPtzMove; each PTZ move compares against it so a new command
     * goes out only when the direction changes or the span moves enough.
     */
    public int lastDirection;
    public PointF anchorPoint;
    public Paint paint;
    /**
     * Drag origin and current finger position in view pixels, shared by the PTZ line and the ROI
     * frame; each move replaces them with new objects instead of changing them in place.
     */
    public PointF startPoint;
    public PointF endPoint;
    /**
     * Length of the view diagonal in pixels; drag thresholds and the PTZ span are fractions of it,
     * e.g. a 1080x1920 view gives about 2203, so a page swipe uses a threshold of about 441 px and
     * a PTZ direction one of about 110 px.
     */
    public double diagonal;
    /**
     * Normalized drag distance last sent with onPtzMove; a new command goes out when the current
     * span differs from it by more than 0.05.
     */
    public double previousSpan;

    public final DoubleTapMode getDoubleTapMode() {
        return this.doubleTapMode;
    }

    public final DragMode getDragMode() {
        return this.dragMode;
    }

    public final LongTapMode getLongTapMode() {
        return this.longTapMode;
    }

    public final ScaleMode getScaleMode() {
        return this.scaleMode;
    }

    public final SingleTapMode getSingleTapMode() {
        return this.singleTapMode;
    }

    /**
     * Takes the full size from both measure specs whatever their mode, without measuring children,
     * so the overlay covers all the space the parent offers.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        this.setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.screenWidth = w;
        this.screenHeight = h;
        // Both sides are widened to double before squaring, so large sizes cannot overflow int
        // multiplication.
        this.diagonal = Math.sqrt((double) w * (double) w + (double) h * (double) h);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Draws in a fixed order of PTZ line, dim layer, then ROI frame, all with one shared Paint
        // whose color, style and width are set again before each shape; theme colors are looked up
        // on every frame.
        super.onDraw(canvas);
        // PTZ guide: a line from the drag origin to the finger, a small filled dot plus a thick
        // ring at the origin, and a larger filled dot at the finger.
        if (this.ptzLineVisible) {
            this.paint.setColor(SiteIconHelper.INSTANCE.resolveThemeAttr(this.getContext(), R.attr.RC_main70));
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(this.lineWidth);
            canvas.drawLine(this.startPoint.x, this.startPoint.y, this.endPoint.x, this.endPoint.y, this.paint);
            this.paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(this.startPoint.x, this.startPoint.y, this.startDotRadius, this.paint);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(this.ringStrokeWidth);
            canvas.drawCircle(this.startPoint.x, this.startPoint.y, this.ringRadius, this.paint);
            this.paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(this.endPoint.x, this.endPoint.y, this.endDotRadius, this.paint);
        }

        if (this.dimBackground) {
            this.paint.setColor(SiteIconHelper.INSTANCE.resolveThemeAttr(this.getContext(), R.attr.RC_white));
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setTextSize(this.textSize);
            this.paint.setTextAlign(Paint.Align.CENTER);
            // The dim color fills the whole canvas, so a PTZ line drawn just before ends up under
            // it; drawText places its baseline at the center point, so the hint sits just above
            // the middle.
            canvas.drawColor(SiteIconHelper.INSTANCE.resolveThemeAttr(this.getContext(), R.attr.RC_blackDim40));
            Rect rect = new Rect();
            this.getDrawingRect(rect);
            canvas.drawText(App.instance.getString(R.string.RS_DRAG_TO_CREATE_ROI), rect.exactCenterX(), rect.exactCenterY(), this.paint);
        }

        if (this.roiVisible) {
            this.paint.setColor(SiteIconHelper.INSTANCE.resolveThemeAttr(this.getContext(), R.attr.RC_high));
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(this.roiStrokeWidth);
            // Sorts the two corners so the rectangle is valid in any drag direction, e.g. start
            // (300,200) and end (100,50) give left 100, top 50, right 300, bottom 200.
            float start = this.startPoint.x;
            float left;
            if (start < this.endPoint.x) {
                left = start;
            } else {
                left = this.endPoint.x;
            }

            float startX = this.startPoint.x;
            float right;
            if (startX < this.endPoint.x) {
                right = this.endPoint.x;
            } else {
                right = startX;
            }

            start = this.startPoint.y;
            float top;
            if (start < this.endPoint.y) {
                top = start;
            } else {
                top = this.endPoint.y;
            }

            start = this.startPoint.y;
            float bottom;
            if (start < this.endPoint.y) {
                bottom = this.endPoint.y;
            } else {
                bottom = start;
            }

            canvas.drawRect(new RectF(left, top, right, bottom), this.paint);
        }
    }

    @SuppressLint({"ClickableViewAccessibility"})
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, which keeps the rest of the gesture coming to this view after the
        // first down, and always invalidates so the overlay reflects the latest flags.
        super.onTouchEvent(event);
        GestureDetector detector = this.get_gestureDetector();
        int pointerCount = event.getPointerCount();
        int actionMasked = event.getActionMasked();
        boolean shouldStart = false;
        // Each new pointer going down starts a new gesture: the old samples are dropped, and their
        // last one is kept as lastTap only if it was a one-finger release that ended no double
        // tap, drag or scale; otherwise lastTap is a fresh blank sample.
        if (actionMasked == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            detector.lastTap = new TouchSample();
            if (!detector.doubleTapped && !detector.dragging && !detector.scaling && detector.samples.size() > 0) {
                ArrayList<TouchSample> samples = detector.samples;
                TouchSample last = samples.get(samples.size() - 1);
                if (last.pointerCount == 1 && last.action == MotionEvent.ACTION_UP) {
                    detector.lastTap = last;
                }
            }
            detector.samples.clear();
            detector.dragging = false;
            detector.scaling = false;
            detector.longTapped = false;
            detector.doubleTapped = false;
        }
        // Every event, including the down just handled, is added to the current gesture, so for a
        // gesture begun by a down the first sample is that down.
        TouchSample sample = new TouchSample(event);
        detector.samples.add(sample);
        // handler messages: 1 = long tap, 2 = single tap
        if (pointerCount == 1) {
            if (actionMasked == MotionEvent.ACTION_DOWN) {
                // A new press cancels any single tap still waiting, which is how a quick second
                // tap replaces the first tap with a double tap.
                detector.handler.removeMessages(2);
                boolean isDoubleTap;
                if (detector.doubleTapListener != null) {
                    TouchSample lastTap = detector.lastTap;
                    // a blank sample (one pointer, time 0, action -1) means there was no previous tap
                    if (!(lastTap.pointerCount == 1 && lastTap.time == 0L && lastTap.action == -1)) {
                        long time = sample.time;
                        TouchSample previousTap = detector.lastTap;
                        // Both limits are strict, e.g. with a timeout of 300 and the previous
                        // release at 1000, a down at 1200 counts and one at 1300 does not.
                        isDoubleTap = time - previousTap.time < detector.doubleTapTimeout
                                && detector.movement(previousTap, sample) < detector.doubleTapSlop;
                    } else {
                        isDoubleTap = false;
                    }
                } else {
                    isDoubleTap = false;
                }
                if (isDoubleTap) {
                    if (detector.doubleTapListener != null) {
                        detector.doubleTapped = true;
                        ArrayList<TouchSample> samples = detector.samples;
                        TouchSample last = samples.get(samples.size() - 1);
                        detector.doubleTapListener.onDoubleTap(last);
                    }
                } else {
                    // Not a double tap: a long tap is scheduled to fire unless a release, drag or
                    // cancel removes it first, and the press becomes a tap candidate.
                    if (detector.longTapListener != null) {
                        detector.handler.sendEmptyMessageDelayed(1, detector.longTapTimeout);
                    }
                    detector.tapCandidate = true;
                }
            } else if (actionMasked == MotionEvent.ACTION_UP) {
                // Releasing cancels the pending long tap; when a double-tap listener exists the
                // single tap is delayed by the double-tap timeout, so a second press can still
                // cancel it.
                detector.handler.removeMessages(1);
                if (detector.dragging) {
                    detector.endDrag();
                } else if (detector.singleTapListener != null && detector.tapCandidate && !detector.scaling && !detector.longTapped) {
                    detector.handler.sendEmptyMessageDelayed(2, detector.doubleTapListener != null ? detector.doubleTapTimeout : detector.tapTimeout);
                }
                // Cleared on every release, so a later release without a fresh down cannot
                // schedule a tap.
                detector.tapCandidate = false;
            } else if (actionMasked == MotionEvent.ACTION_MOVE) {
                if (detector.dragging) {
                    detector.drag();
                } else {
                    // A drag starts only when both the first and the latest sample have one
                    // pointer and the finger has moved past touchSlop or been held for at least
                    // longTapTimeout; once a long tap has fired no drag can start in this gesture.
                    if (detector.dragListener != null && detector.samples.size() >= 2 && !detector.longTapped) {
                        TouchSample first = detector.samples.get(0);
                        ArrayList<TouchSample> samples = detector.samples;
                        TouchSample last = samples.get(samples.size() - 1);
                        if (first.pointerCount == 1 && last.pointerCount == 1
                                && (detector.movement(first, last) > detector.touchSlop || last.time - first.time >= detector.longTapTimeout)) {
                            shouldStart = true;
                        }
                    }
                    if (shouldStart) {
                        // Starting the drag removes the pending long tap before the first drag
                        // step.
                        detector.handler.removeMessages(1);
                        detector.drag();
                    }
                }
            } else if (actionMasked == MotionEvent.ACTION_CANCEL) {
                // A cancel drops both pending tap messages and ends any active drag, so no tap is
                // reported for it.
                detector.handler.removeMessages(2);
                detector.handler.removeMessages(1);
                if (detector.dragging) {
                    detector.endDrag();
                }
            }
        } else if (pointerCount == 2) {
            // The two-finger path mirrors the drag path but starts a scale; events with three or
            // more pointers are recorded and otherwise ignored.
            if (actionMasked == MotionEvent.ACTION_MOVE) {
                if (detector.scaling) {
                    detector.scale();
                } else {
                    if (detector.scaleListener != null && detector.samples.size() >= 2) {
                        TouchSample first = detector.samples.get(0);
                        ArrayList<TouchSample> samples = detector.samples;
                        TouchSample last = samples.get(samples.size() - 1);
                        if (first.pointerCount == 2 && last.pointerCount == 2
                                && (Math.abs(detector.movement(first, last)) > detector.touchSlop || last.time - first.time >= detector.longTapTimeout)) {
                            shouldStart = true;
                        }
                    }
                    if (shouldStart) {
                        detector.handler.removeMessages(1);
                        detector.scale();
                    }
                }
            } else if (actionMasked == MotionEvent.ACTION_CANCEL) {
                detector.handler.removeMessages(1);
                if (detector.scaling) {
                    detector.endScale();
                }
            } else if (actionMasked == MotionEvent.ACTION_POINTER_UP && detector.scaling) {
                detector.endScale();
            }
        }
        this.invalidate();
        return true;
    }

    @Override
    public void onSingleTap(TouchSample sample) {
        // Every mode other than OSD_TOGGLE, DISABLED included, reports a plain tap, so DISABLED
        // does not suppress onTap here.
        if (this.singleTapMode != SingleTapMode.OSD_TOGGLE) {
            this.get_listener().onTap();
        } else {
            this.get_listener().onOsdToggle();
        }

    }

    @Override
    public void onDoubleTap(TouchSample sample) {
        int currentLayout;
        // LAYOUT_SWITCH splits the view into layoutDivisions by layoutDivisions cells and reports
        // a row-major index, e.g. 1080x1920 with 2 divisions gives 540x960 cells, so a tap at
        // (700,300) yields 1 and one at (100,1500) yields 2.
        switch (this.doubleTapMode) {
            case LAYOUT_SWITCH: {
                RPointF point = sample.motion.point(0);
                int w = this.screenWidth / this.layoutDivisions;
                int h = this.screenHeight / this.layoutDivisions;
                int horizontalIdx = (int) (point.x() / w);
                int verticalIdx = (int) (point.y() / h);
                currentLayout = horizontalIdx + verticalIdx * this.layoutDivisions;
                this.get_listener().onLayoutSwitch(currentLayout);
                break;
            }
            case ZOOM_OFF: {
                this.get_listener().onZoomOff();
            }
        }

    }

    @Override
    public void onLongTap(TouchSample sample) {
        // SLING_SHOT reports the long-tap position as fractions of the view size, e.g. (540,480)
        // on a 1080x1920 view becomes (0.5,0.25).
        switch (this.longTapMode) {
            case SLING_SHOT:
                PointF position = new PointF((float) sample.motion.point(0).x() / (float) this.screenWidth, (float) sample.motion.point(0).y() / (float) this.screenHeight);
                this.get_listener().onSlingShot(position);
        }

    }

    @Override
    public void onDragMove(TouchSample origin, TouchSample previous, TouchSample current) {
        int direction;
        switch (this.dragMode) {
            case PAGE_SWIPE:
                // Page swipe uses a direction threshold of 20% of the diagonal; code 2 reports a
                // right swipe and code 6 a left one, and only the first of these per drag is sent.
                direction = origin.motion.getDirection(current.motion, this.diagonal * 0.2D);
                if (!this.gestureActive && (direction == 6 || direction == 2)) {
                    this.gestureActive = true;
                    if (direction == 2) {
                        this.get_listener().onSwipeRight();
                    } else if (direction == 6) {
                        this.get_listener().onSwipeLeft();
                    }
                }
                break;
            case PTZ_MOVE:
                this.gestureActive = true;
                // PTZ speed is twice the finger offset divided by the view size, clamped to [-1,1]
                // with the vertical part negated, e.g. a 270 px offset across a 1080 px width
                // gives 0.5 and anything past half the width clamps to 1.
                direction = origin.motion.getDirection(current.motion, this.diagonal * 0.05D);
                double horizontalRatio = 2.0D * (double) current.motion.point(0).distanceX(origin.motion.point(0)) / (double) this.screenWidth;
                double verticalRatio = 2.0D * (double) current.motion.point(0).distanceY(origin.motion.point(0)) / (double) this.screenHeight;
                double span = origin.motion.point(0).distance(current.motion.point(0)) / this.diagonal;
                // Throttles commands: a move is sent only when the direction changes or the
                // normalized span shifts by more than 0.05 since the last one sent.
                if (this.lastDirection != direction || Math.abs(this.previousSpan - span) > 0.05D) {
                    this.lastDirection = direction;
                    this.previousSpan = span;
                    this.get_listener().onPtzMove(direction, new PointF((float) RangesKt.coerceIn(horizontalRatio, -1.0D, 1.0D), -((float) RangesKt.coerceIn(verticalRatio, -1.0D, 1.0D))));
                }

                // The guide line is updated on every move, even when no new command was sent.
                this.ptzLineVisible = true;
                this.startPoint = new PointF((float) origin.motion.point(0).x(), (float) origin.motion.point(0).y());
                this.endPoint = new PointF((float) current.motion.point(0).x(), (float) current.motion.point(0).y());
                break;
            case IMAGE_MOVE:
                // Consecutive motions are passed so the listener can apply each small step to the
                // image.
                this.get_listener().onMotion(previous.motion, current.motion);
                break;
            case ROI_DRAW:
                this.gestureActive = true;
                // The rectangle always runs from the drag origin to the current finger position
                // and is shown while the finger moves.
                this.startPoint = new PointF((float) origin.motion.point(0).x(), (float) origin.motion.point(0).y());
                this.endPoint = new PointF((float) current.motion.point(0).x(), (float) current.motion.point(0).y());
                this.anchorPoint.set(this.startPoint);
                this.get_listener().onRoiDrawing(this.startPoint, this.endPoint);
                this.roiVisible = true;
        }

    }

    @Override
    public void onDragEnd(TouchSample origin) {
        // The touching state is cleared before any mode-specific cleanup, in every mode.
        this.get_listener().onTouching(false);
        GlVideoScreen.setTouching(false);
        switch (this.dragMode) {
            case PTZ_MOVE:
                this.ptzLineVisible = false;
                // Stops the camera and resets the direction, so the next PTZ drag always sends its
                // first command.
                this.get_listener().onPtzStop();
                // 16: no direction yet
                this.lastDirection = 16;
                break;
            case ROI_DRAW:
                // The rectangle is reported with the view size so the receiver can scale it; the
                // end corner comes from the sample passed to this method, and the frame and dim
                // hint are then hidden.
                PointF endPoint = new PointF((float) origin.motion.point(0).x(), (float) origin.motion.point(0).y());
                this.get_listener().onRoiDrawn(this.startPoint, endPoint, this.screenWidth, this.screenHeight);
                this.roiVisible = false;
                this.dimBackground = false;
                break;
            default:
                break;
        }

        // Cleared for every mode, so the next PAGE_SWIPE drag can swipe again.
        this.gestureActive = false;
    }

    @Override
    public void onTouchDown() {
        // A press and the start of a scale both report touching to the listener and set the static
        // flag on GlVideoScreen.
        this.get_listener().onTouching(true);
        GlVideoScreen.setTouching(true);
    }

    @Override
    public void onScaleStart() {
        this.get_listener().onTouching(true);
        GlVideoScreen.setTouching(true);
    }

    @Override
    public void onTouchRelease(TouchSample origin) {
        this.get_listener().onTouching(false);
        GlVideoScreen.setTouching(false);
        // A zoom stop is sent only if a zoom in or out command went out during this touch.
        if (this.scaleMode == ScaleMode.COMMAND_ZOOM && this.zoomPending) {
            this.get_listener().onZoomStop();
        }

        // Reset in every mode, so the next pinch can send a new zoom command.
        this.zoomPending = false;
    }

    @Override
    public void onScaleMove(TouchSample origin, TouchSample previous, TouchSample current) {
        // A second finger taking over hides the PTZ line and the ROI frame at once.
        if (this.ptzLineVisible || this.roiVisible) {
            this.ptzLineVisible = false;
            this.roiVisible = false;
            this.invalidate();
        }

        switch (this.scaleMode) {
            case FISHEYE_ZOOM:
            case DIGITAL_ZOOM:
                // Fisheye and digital zoom are handled alike: each step is forwarded as a pair of
                // motions.
                this.get_listener().onMotion(previous.motion, current.motion);
                break;
            case COMMAND_ZOOM:
                if (!this.zoomPending) {
                    this.zoomPending = true;
                    // Compares the span at pinch start with the span now, once per pinch, e.g. 200
                    // growing to 260 sends zoom in; equal spans count as zoom out.
                    double originSpan = origin.motion.distance();
                    double currSpan = current.motion.distance();
                    OnScreenGestureListener listener = this.get_listener();
                    if (originSpan < currSpan) {
                        listener.onZoomIn();
                    } else {
                        listener.onZoomOut();
                    }
                }
                break;
            default:
                break;
        }

    }

    public final void setDimBackground(boolean enable) {
        // Redraws at once because the dim layer is a visible change; the mode setters affect only
        // later gestures and need no redraw.
        this.dimBackground = enable;
        this.invalidate();
    }

    public final void setDoubleTapMode(DoubleTapMode mode) {
        this.doubleTapMode = mode;
    }

    public final void setDragMode(DragMode mode) {
        this.dragMode = mode;
    }

    public final void setLayout(int layout) {
        // Cells per side of the layout grid, e.g. 3 for a 3x3 grid, used by the double-tap index
        // calculation.
        this.layoutDivisions = layout;
    }

    public final void setLongTapMode(LongTapMode mode) {
        this.longTapMode = mode;
    }

    public final void setScaleMode(ScaleMode mode) {
        this.scaleMode = mode;
    }

    public final void setSingleTapMode(SingleTapMode mode) {
        this.singleTapMode = mode;
    }

    private final GestureDetector get_gestureDetector() {
        return (GestureDetector) this.gestureDetectorDelegate.getValue(this, PROPERTIES[0]);
    }

    private final OnScreenGestureListener get_listener() {
        return (OnScreenGestureListener) this.listenerDelegate.getValue(this, PROPERTIES[1]);
    }

    private final void set_gestureDetector(GestureDetector gestureDetector) {
        this.gestureDetectorDelegate.setValue(this, PROPERTIES[0], gestureDetector);
    }

    private final void set_listener(OnScreenGestureListener listener) {
        this.listenerDelegate.setValue(this, PROPERTIES[1], listener);
    }

    public TouchScreen(Context context, FrameLayout parent, TouchScreen.OnScreenGestureListener listener) {
        super(context);
        // The delegates must exist before anything is stored; the detector is then created and
        // this view is registered for all five gesture kinds.
        this.gestureDetectorDelegate = Delegates.INSTANCE.notNull();
        this.listenerDelegate = Delegates.INSTANCE.notNull();
        this.layoutDivisions = 1;
        // 16: no direction yet
        this.lastDirection = 16;
        this.anchorPoint = new PointF(0.0F, 0.0F);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.startPoint = new PointF();
        this.endPoint = new PointF();
        this.singleTapMode = TouchScreen.SingleTapMode.DISABLED;
        this.doubleTapMode = TouchScreen.DoubleTapMode.DISABLED;
        this.longTapMode = TouchScreen.LongTapMode.DISABLED;
        this.dragMode = TouchScreen.DragMode.DISABLED;
        this.scaleMode = TouchScreen.ScaleMode.DISABLED;
        this.set_gestureDetector(new GestureDetector(context));
        this.set_listener(listener);
        this.get_gestureDetector().singleTapListener = this;
        this.get_gestureDetector().doubleTapListener = this;
        this.get_gestureDetector().longTapListener = this;
        this.get_gestureDetector().dragListener = this;
        this.get_gestureDetector().scaleListener = this;
        // The view adds itself to the parent; setWillNotDraw(false) is needed because a
        // FrameLayout otherwise skips onDraw.
        parent.addView(this);
        this.setWillNotDraw(false);
        Resources resources = this.getResources();
        // Sizes are given in dp and converted to pixels for the current display.
        this.lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0F, resources.getDisplayMetrics());
        this.startDotRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0F, resources.getDisplayMetrics());
        this.ringStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F, resources.getDisplayMetrics());
        this.ringRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, resources.getDisplayMetrics());
        this.endDotRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F, resources.getDisplayMetrics());
        this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0F, resources.getDisplayMetrics());
        this.roiStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0F, resources.getDisplayMetrics());
    }

    static {
        KProperty[] properties = new KProperty[2];
        // Each reference names its property, and that name is what a notNull delegate reports when
        // it is read before being set.
        MutablePropertyReference1Impl gestureDetectorProperty = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(TouchScreen.class), "_gestureDetector", "get_gestureDetector()Lcom/zennenor/android/rasmobile/screen/gesture/ScreenGestureDetector;");
        properties[0] = Reflection.mutableProperty1(gestureDetectorProperty);
        MutablePropertyReference1Impl listenerProperty = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(TouchScreen.class), "_listener", "get_listener()Lcom/zennenor/android/rasmobile/screen/TouchScreen$OnScreenGestureListener;");
        properties[1] = Reflection.mutableProperty1(listenerProperty);
        PROPERTIES = properties;
    }

    /**
     * Receives every gesture result; points are view pixels except onSlingShot, which takes
     * fractions of the view, and onPtzMove, whose speed lies in [-1,1].
     */
    public interface OnScreenGestureListener {
        void onLayoutSwitch(int index);

        void onMotion(RMotionF previous, RMotionF current);

        void onRoiDrawing(PointF start, PointF end);

        void onPtzMove(int direction, PointF speed);

        void onRoiDrawn(PointF start, PointF end, int width, int height);

        void onSlingShot(PointF position);

        void onTouching(boolean touching);

        void onZoomOff();

        void onTap();

        void onSwipeRight();

        void onOsdToggle();

        void onPtzStop();

        void onZoomIn();

        void onZoomOut();

        void onZoomStop();

        void onSwipeLeft();
    }

    /**
     * FISHEYE_ZOOM and DIGITAL_ZOOM take the same path in onScaleMove; COMMAND_ZOOM sends one zoom
     * command per pinch plus a stop on release.
     */
    public static enum ScaleMode {
        DISABLED,
        COMMAND_ZOOM,
        FISHEYE_ZOOM,
        DIGITAL_ZOOM;

        private ScaleMode() {
        }
    }

    /**
     * Chooses what a one-finger drag does: swipe pages, steer PTZ, pan the image or draw an ROI;
     * DISABLED still reports the touching state at drag end.
     */
    public static enum DragMode {
        DISABLED,
        PAGE_SWIPE,
        PTZ_MOVE,
        ROI_DRAW,
        IMAGE_MOVE;

        private DragMode() {
        }
    }

    /**
     * Only SLING_SHOT reacts to a long tap.
     */
    public static enum LongTapMode {
        DISABLED,
        SLING_SHOT;

        private LongTapMode() {
        }
    }

    /**
     * LAYOUT_SWITCH reports a grid cell index, ZOOM_OFF asks to reset zoom, and DISABLED ignores
     * double taps.
     */
    public static enum DoubleTapMode {
        DISABLED,
        LAYOUT_SWITCH,
        ZOOM_OFF;

        private DoubleTapMode() {
        }
    }

    /**
     * onSingleTap checks only for OSD_TOGGLE, so each tap becomes either an OSD toggle or a plain
     * tap.
     */
    public static enum SingleTapMode {
        DISABLED,
        OSD_TOGGLE;

        private SingleTapMode() {
        }
    }
}
