package app.screen;

import com.zennenor.android.redx.common.RjRender;
import com.xw.repo.BubbleSeekBar;

/**
 * Applies defog strength from the seek bar straight to the renderer; only callback a reacts, the
 * other two progress callbacks do nothing.
 */
public final class DefogSeekListener implements BubbleSeekBar.OnProgressChangedListener {
    public final CameraScreen screen;
    public DefogSeekListener(CameraScreen screen) {
        this.screen = screen;
    }
    @Override
    public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float v) {
    }
    @Override
    public void b(BubbleSeekBar bubbleSeekBar, int progress, float v, boolean b) {
    }
    @Override
    public void a(BubbleSeekBar bubbleSeekBar, int progress, float v, boolean b) {
        // The strength is set before refreshing so the screen reads the new value.
        RjRender.getInstance().setDefogStrength(progress);
        screen.refreshDefogState();
    }
}
