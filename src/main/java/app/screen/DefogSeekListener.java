package app.screen;

import com.zennenor.android.redx.common.RjRender;
import com.xw.repo.BubbleSeekBar;

import app.ui.animation.BaseActivity;

/**
 * Applies defog strength from the seek bar straight to the renderer; only onProgressChanged reacts, the
 * other two progress callbacks do nothing.
 */
public final class DefogSeekListener implements BubbleSeekBar.OnProgressChangedListener {
    public final BaseActivity screen;
    public DefogSeekListener(BaseActivity screen) {
        this.screen = screen;
    }
    @Override
    public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float v) {
    }
    @Override
    public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float v, boolean b) {
    }
    @Override
    public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float v, boolean b) {
        // The strength is set before refreshing so the screen reads the new value.
        RjRender.getInstance().setDefogStrength(progress);
        screen.refreshDefogState();
    }
}
