package app.ui.drag;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-reorder for a RecyclerView: a press on an item's handle view lifts the item, it follows
 * the finger, and on release the listener is told the item's old and new positions. Added to the
 * list as item decoration, item touch listener and scroll listener.
 */
public final class DragTouchHelper extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    /**
     * from and to are adapter positions; to may equal from when the item is released where it
     * started.
     */
    public interface OnItemMoveListener {
        void onItemMove(int from, int to);
    }

    /** The view inside each item that starts a drag; -1 lets the whole item do it. */
    public int handleViewId = -1;
    public OnItemMoveListener moveListener;

    private View draggedView;
    private int fromPosition = -1;
    private float startY;

    /** Keeps the lifted item under the finger while the list scrolls. */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (draggedView != null) {
                // A scroll moves the item's laid-out top by -dy, so moving the start point by the
                // same amount keeps the lifted item under the finger.
                startY -= dy;
            }
        }
    };

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN) {
            // Once a drag has begun, every later event is taken, so the list does not scroll or
            // click under it.
            return draggedView != null;
        }
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child == null) {
            return false;
        }
        View handle = handleViewId != -1 ? child.findViewById(handleViewId) : child;
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect bounds = new Rect();
        handle.getDrawingRect(bounds);
        // getDrawingRect gives the handle's own coordinates; a nested handle needs the full offset
        // into the list.
        if (handle != child) {
            rv.offsetDescendantRectToMyCoords(handle, bounds);
        } else {
            // The item's own rect only needs its left and top added.
            bounds.offset(child.getLeft(), child.getTop());
        }
        if (!bounds.contains((int) e.getX(), (int) e.getY())) {
            return false;
        }
        int position = rv.getChildAdapterPosition(child);
        // An item being removed or not yet bound has no adapter position and cannot be lifted.
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        draggedView = child;
        fromPosition = position;
        startY = e.getY();
        // An 8 dp lift draws the item above its neighbours, e.g. 16 px at density 2.
        child.setTranslationZ(8.0f * rv.getResources().getDisplayMetrics().density);
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (draggedView == null) {
            return;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                draggedView.setTranslationY(e.getY() - startY);
                rv.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                int to = targetPosition(rv, e.getY());
                View view = draggedView;
                int from = fromPosition;
                // The state is cleared before the listener runs, so a listener that changes the
                // list finds no drag in progress.
                reset();
                view.setTranslationY(0.0f);
                view.setTranslationZ(0.0f);
                if (to != RecyclerView.NO_POSITION && moveListener != null) {
                    moveListener.onItemMove(from, to);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                draggedView.setTranslationY(0.0f);
                draggedView.setTranslationZ(0.0f);
                reset();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /** The position of the item under y, not counting the lifted one; the ends past the list. */
    private int targetPosition(RecyclerView rv, float y) {
        int count = rv.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = rv.getChildAt(i);
            if (child != draggedView && y >= child.getTop() && y < child.getBottom()) {
                return rv.getChildAdapterPosition(child);
            }
        }
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return RecyclerView.NO_POSITION;
        }
        // Above the first visible item it is the first one, below the last one the last.
        // Otherwise, over a gap or only over the lifted item, the item stays where it was.
        if (count > 0 && y < rv.getChildAt(0).getTop()) {
            return rv.getChildAdapterPosition(rv.getChildAt(0));
        }
        return y < 0 ? 0 : (count > 0 && y >= rv.getChildAt(count - 1).getBottom()
                ? rv.getChildAdapterPosition(rv.getChildAt(count - 1)) : fromPosition);
    }

    private void reset() {
        draggedView = null;
        fromPosition = -1;
    }
}
