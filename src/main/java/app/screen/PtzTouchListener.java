/*
 * Turns press and release of a PTZ button into commands through its BaseActivity. Pressing sends
 * the button's command and marks the button active; releasing or cancelling sends a stop and
 * clears the button.
 */
package app.screen;

import android.view.MotionEvent;
import android.view.View;

import app.ui.animation.BaseActivity;

import com.zennenor.android.redx.rp.RpType;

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
        boolean handled = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                int speed;
                // The move runs at speed 5 while the fisheye view is visible and at speed 1
                // otherwise.
                if (owner.isFisheyeVisible()) {
                    speed = 5;
                }
                else {
                    speed = 1;
                }
                owner.sendPtzCommand(command, speed);
                owner.setButtonActive(view, true);
                handled = true;
                break;
            }
            // Cancel also stops the move, so motion cannot continue after the gesture is lost.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                owner.sendPtzCommand(RpType.PtzCommand.PTZ_COMMAND_STOP_MOVE, 0);
                owner.setButtonActive(view, false);
                handled = true;
                break;
            }
        }
        // Only down, up and cancel are consumed; moves and all other actions return false.
        return handled;
    }
}
