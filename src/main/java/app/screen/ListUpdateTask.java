/*
 * When run, passes a list of camera statuses to the activity's multi-camera view.
 */
package app.screen;

import java.util.ArrayList;

import app.ui.animation.BaseActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ListUpdateTask implements Runnable {
    public final BaseActivity screen;
    public final ArrayList items;

    public ListUpdateTask(BaseActivity screen, ArrayList items) {
        this.screen = screen;
        this.items = items;
    }

    @Override
    public final void run() {
        // A null screenView throws a NullPointerException instead of skipping the update.
        MultiCameraView view = this.screen.screenView;
        if (view == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            view.applyCameraStatus(this.items);
        }
    }
}
