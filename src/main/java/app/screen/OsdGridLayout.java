/*
 * Draws the on-screen display over a video area as a grid of inflated cells, one per slot, each
 * with title, time, option, message, status image and progress bar, plus one centered message view
 * for the whole grid. The constructor adds the grid and then the message view to the given
 * FrameLayout so both sit above its other children. setupLayout rebuilds the cells, setOSD toggles
 * their overlays, and updateCameraState and setCameraTitle change a single cell. refreshState and
 * applyPadding pad a cell to the video's aspect ratio using DewarpManager.
 */
package app.screen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.gridlayout.widget.GridLayout;

import app.resource.ids.ViewIds;
import app.settings.AppSettings;
import app.site.ui.GridLayout2;

import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.redx.rp.RpType;

public final class OsdGridLayout extends GridLayout
{
    /**
     * Grid size matching columns, set by setupLayout through the GridSize factory.
     */
    public GridLayout2.GridSize layoutType = GridLayout2.GridSize.LAYOUT_1X1;
    public int columns = 1;
    /**
     * Status images chosen by updateCameraState; the KTT target swaps all three for one inactive
     * image.
     */
    public Drawable videoLossDrawable;
    public Drawable notConnectedDrawable;
    public Drawable pausedDrawable;
    /**
     * Alpha for the status image: 0.3 normally, 1.0 for the KTT target.
     */
    public float dimAlpha;
    public TextView messageView;
    /**
     * Remembered so that setupLayout can apply it again to newly inflated cells.
     */
    public boolean osdVisible = true;

    public OsdGridLayout(final Context context, final FrameLayout layout) {
        super(context);
        this.videoLossDrawable = ContextCompat.getDrawable(context, R.drawable.ic_02_screen_video_loss);
        this.notConnectedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_02_screen_not_connected);
        this.pausedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_02_screen_video_loss);
        this.dimAlpha = 0.3f;
        this.osdVisible = true;
        if (AppSettings.isTargetName("KTT")) {
            this.videoLossDrawable = ContextCompat.getDrawable(context, R.drawable.ic_02_screen_inactive);
            this.notConnectedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_02_screen_inactive);
            this.pausedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_02_screen_inactive);
            this.dimAlpha = 1.0f;
        }
        this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.setOrientation(GridLayout.HORIZONTAL);
        // The grid is added before messageView and both are brought to front, so the message draws
        // above the grid.
        layout.addView(this);
        this.bringToFront();
        this.messageView = new TextView(context);
        this.messageView.setGravity(Gravity.CENTER);
        this.messageView.setTextColor(Color.BLACK);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        this.messageView.setLayoutParams(params);
        layout.addView(this.messageView);
        this.messageView.bringToFront();
        // Starts hidden; setOSD later shows or hides it together with the cells.
        this.messageView.setVisibility(View.GONE);
    }

    /**
     * Shows or hides the title, time, option and message views in every cell; INVISIBLE keeps
     * their space in the layout.
     */
    public final void setOSD(final boolean osdVisible) {
        this.osdVisible = osdVisible;
        int visibility;
        if (osdVisible) {
            visibility = View.VISIBLE;
        }
        else {
            if (osdVisible) {
                throw new kotlin.NoWhenBranchMatchedException();
            }
            visibility = View.INVISIBLE;
        }
        for (int childCount = this.getChildCount(), i = 0; i < childCount; ++i) {
            final View child = this.getChildAt(i);
            ((AppCompatTextView)child.findViewById(ViewIds.osdCameraTitle)).setVisibility(visibility);
            ((AppCompatTextView)child.findViewById(ViewIds.osdCameraTime)).setVisibility(visibility);
            ((AppCompatImageView)child.findViewById(ViewIds.osdCameraOption)).setVisibility(visibility);
            ((AppCompatTextView)child.findViewById(ViewIds.osdMessage)).setVisibility(visibility);
        }
        // The shared message view follows the same visibility, so it is hidden whenever the OSD is
        // off.
        this.messageView.setVisibility(visibility);
    }

    /**
     * index must name an existing cell, since unlike refreshState there is no range check. The
     * status image is hidden and dimmed first, then shown only when a drawable is chosen.
     */
    public final void updateCameraState(final int index, final RpType.CameraState cameraState) {
        final View child = this.getChildAt(index);
        ((AppCompatImageView)child.findViewById(ViewIds.osdCameraStatusImageView)).setVisibility(View.INVISIBLE);
        ((AppCompatImageView)child.findViewById(ViewIds.osdCameraStatusImageView)).setAlpha(this.dimAlpha);
        Drawable drawable;
        // Ordinals 0, 2, 4 and 7 show the video-loss image only on the KTT target, 3 shows the
        // paused image, 5 the not-connected image, and every other state shows none.
        switch (cameraState.ordinal()) {
            case 0:
            case 2:
            case 4:
            case 7: {
                if (AppSettings.isTargetName("KTT")) {
                    drawable = this.videoLossDrawable;
                }
                else {
                    drawable = null;
                }
                break;
            }
            case 3: {
                drawable = this.pausedDrawable;
                break;
            }
            case 5: {
                drawable = this.notConnectedDrawable;
                break;
            }
            default: {
                drawable = null;
                break;
            }
        }
        // The covert text is set but not cleared by this method; setCameraTitle clears the cell
        // message when a title arrives.
        if (cameraState == RpType.CameraState.CAMERA_STATE_COVERT1) {
            ((AppCompatTextView)child.findViewById(ViewIds.osdMessage)).setVisibility(View.VISIBLE);
            ((AppCompatTextView)child.findViewById(ViewIds.osdMessage)).setText(this.getContext().getString(R.string.RS_COVERT));
        }
        int visibility;
        // The progress bar shows only while the camera is active.
        if (cameraState == RpType.CameraState.CAMERA_STATE_ACTIVE) {
            visibility = View.VISIBLE;
        }
        else {
            visibility = View.GONE;
        }
        ((ProgressBar)child.findViewById(ViewIds.osdProgressBar)).setVisibility(visibility);
        ((AppCompatImageView)child.findViewById(ViewIds.osdCameraStatusImageView)).setImageDrawable(drawable);
        // With a status image the time text is blanked and the option button hidden; without one
        // they are left as they were.
        if (drawable != null) {
            ((AppCompatTextView)child.findViewById(ViewIds.osdCameraTime)).setText("");
            ((AppCompatImageView)child.findViewById(ViewIds.osdCameraOption)).setVisibility(View.GONE);
            ((AppCompatImageView)child.findViewById(ViewIds.osdCameraStatusImageView)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one OSD cell per grid slot (columns by columns) for a new layout; the titles stay
     * empty until the camera statuses arrive.
     */
    public final void setupLayout(final int columns, final int firstCameraId, final int cameraCount) {
        this.columns = columns;
        this.layoutType = GridLayout2.GridSize.factory.forSize(columns);
        // Old cells are removed, so each call starts from an empty grid.
        this.removeAllViews();
        this.setColumnCount(columns);
        this.setRowCount(columns);
        final LayoutInflater inflater = LayoutInflater.from(this.getContext());
        for (int i = 0; i < columns * columns; ++i) {
            final View cell = inflater.inflate(R.layout.layout_view_osd_cell, this, false);
            // Slot i goes to row i/columns and column i%columns, each with weight 1; with 3
            // columns, slot 5 lands in row 1, column 2.
            final GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(i / columns, 1.0f), GridLayout.spec(i % columns, 1.0f));
            // A zero size lets the weights share the grid equally among the cells.
            params.width = 0;
            params.height = 0;
            // Slots past the last camera stay empty.
            cell.setVisibility(firstCameraId + i < cameraCount ? View.VISIBLE : View.INVISIBLE);
            this.addView(cell, params);
        }
        // A screen message (no camera) belongs to the layout it was shown for.
        this.messageView.setText("");
        // New cells are inflated visible, so the stored OSD state is applied to them again.
        this.setOSD(this.osdVisible);
    }

    /**
     * Pads the cell of this camera to the video's aspect ratio, or lets it fill the cell in
     * fit-to-screen mode; an index outside the grid is ignored.
     */
    public final void refreshState(final int cameraId, final int index, final boolean fitToScreen) {
        if (index >= 0 && index < this.getChildCount()) {
            this.applyPadding(cameraId, index, fitToScreen);
        }
    }

    /**
     * index must name an existing cell; setting a title also clears any message shown in that
     * cell.
     */
    public final void setCameraTitle(final int index, final String title) {
        final View child = this.getChildAt(index);
        ((AppCompatTextView)child.findViewById(ViewIds.osdCameraTitle)).setText(title);
        if (((AppCompatTextView)child.findViewById(ViewIds.osdMessage)).getText().length() > 0) {
            ((AppCompatTextView)child.findViewById(ViewIds.osdMessage)).setText("");
        }
    }

    /**
     * With fitToScreen set on a non-flipped screen the cell fills with no padding; otherwise it is
     * padded evenly so its content keeps the video's aspect ratio.
     */
    public final void applyPadding(final int screenIndex, final int childIndex, final boolean fitToScreen) {
        // getChildAt returns null for an index outside the grid, and then the padding is left
        // untouched.
        final View child = this.getChildAt(childIndex);
        if (child != null) {
            if (fitToScreen && !DewarpManager.isFlipped(screenIndex)) {
                child.setPadding(0, 0, 0, 0);
                return;
            }
            // Uses the cell's laid-out size, so a cell not yet measured gives 0 by 0 and therefore
            // no padding.
            final float width = child.getWidth();
            final float height = child.getHeight();
            final DewarpManager.FitSize fitSize = DewarpManager.computeFitSize(screenIndex, width, height);
            // Example: a 400x400 cell with 1920x1080 video fits 400x225, which gives 0 horizontal
            // and (400-225)/2 = 87 vertical padding after truncation.
            final int horizontal = (int)((width - fitSize.width) / 2.0f);
            final int vertical = (int)((height - fitSize.height) / 2.0f);
            child.setPadding(horizontal, vertical, horizontal, vertical);
        }
    }

    /**
     * Padding of the first cell, 0 when there are no cells.
     */
    public final int getFirstViewHorizontalPadding() {
        final View child = this.getChildAt(0);
        int paddingLeft;
        if (child != null) {
            paddingLeft = child.getPaddingLeft();
        }
        else {
            paddingLeft = 0;
        }
        return paddingLeft;
    }

    /**
     * Top padding of the first cell, 0 when there are no cells; pairs with
     * getFirstViewHorizontalPadding.
     */
    public final int getFirstViewVerticalPadding() {
        final View child = this.getChildAt(0);
        int paddingTop;
        if (child != null) {
            paddingTop = child.getPaddingTop();
        }
        else {
            paddingTop = 0;
        }
        return paddingTop;
    }
}
