/*
 * A RelativeLayout that inflates the progress layout into itself and consumes touches, so views
 * beneath the overlay don't react while it shows. setMessage and setListener reach the message
 * text view and the cancel button through findCachedView, which caches findViewById results by
 * resource id.
 */
package app.ui.progress;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resource.ids.ViewIds;

import com.google.android.material.button.MaterialButton;
import com.zennenor.android.inexmobileplus.R;

import java.util.HashMap;

@SuppressLint("ClickableViewAccessibility")
final public class ProgressOverlay extends RelativeLayout implements View.OnTouchListener {

    public HashMap views;

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch, which keeps touches from reaching views behind the
        // overlay.
        return true;
    }

    public final void setListener(OnClickListener onClickListener) {
        ((MaterialButton)findCachedView(ViewIds.loadingCancelButton))
                .setOnClickListener(onClickListener);
    }

    public final void setMessage(String message) {
        ((TextView)findCachedView(ViewIds.loadingMessageTextView)).setText(message);
    }

    public ProgressOverlay(Context context, AttributeSet attrs, int defStyle, int flags) {
        // Bit 2 of flags drops attrs and bit 4 drops defStyle, e.g. flags 6 gives super(context,
        // null, 0).
        super(context, (flags & 2) != 0 ? null : attrs, (flags & 4) != 0 ? 0 : defStyle);

        // The overlay registers itself as its own touch listener.
        setOnTouchListener(this);

        inflate(context, R.layout.layout_view_progress, this);
    }

    public View findCachedView(int resId) {
        if (views == null) {
            views = new HashMap();
        }

        // A miss stored as null is looked up again on the next call, because get returns null for
        // both a missing key and a null value.
        View view = (View)views.get(resId);

        if (view == null) {
            view = findViewById(resId);

            views.put(resId, view);
        }

        return view;
    }
}
