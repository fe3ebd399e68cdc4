package app.screen;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

/**
 * Passes a camera status list to the screen view when run.
 */
public final class ListUpdateTask implements Runnable {
    public final CameraScreen screen;
    public final ArrayList items;

    public ListUpdateTask(CameraScreen screen, ArrayList items) {
        this.screen = screen;
        this.items = items;
    }

    @Override
    public final void run() {
        MultiCameraView view = this.screen.screenView;
        // A missing screen view throws instead of skipping the update.
        if (view == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            view.applyCameraStatus(this.items);
        }
    }
}
