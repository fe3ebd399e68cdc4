package app.screen;

import android.view.MotionEvent;
import android.view.View;

import app.ui.animation.BaseActivity;

import com.zennenor.android.redx.rp.RpType;

/**
 * Press-and-hold PTZ: the command starts on touch down and stops on up or cancel.
 */
public final class PtzTouchListener implements View.OnTouchListener {
    public final BaseActivity owner;
    public final RpType.PtzCommand command;

    public PtzTouchListener(final BaseActivity owner, final RpType.PtzCommand command) {
        this.owner = owner;
        this.command = command;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        final int action = motionEvent.getAction();
        boolean b = false;
        switch (action) {
            // Speed 5 while the fisheye view is shown, otherwise 1.
            case 0: {
                int n;
                if (owner.isFisheyeVisible()) {
                    n = 5;
                }
                else {
                    n = 1;
                }
                owner.sendPtzCommand(command, n);
                owner.setButtonActive(view, true);
                b = true;
                break;
            }
            // Cancel (3) also stops the move, so motion cannot continue after the gesture is lost.
            case 1:
            case 3: {
                owner.sendPtzCommand(RpType.PtzCommand.PTZ_COMMAND_STOP_MOVE, 0);
                owner.setButtonActive(view, false);
                b = true;
                break;
            }
        }
        // Other actions return false and are left unconsumed.
        return b;
    }
}
