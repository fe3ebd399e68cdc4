package app.screen;

import android.content.DialogInterface;

import java.util.Arrays;

/**
 * Applies a layout choice from a dialog, switching only when the selected channel indices differ
 * from the current ones.
 */
public final class LayoutClickListener implements DialogInterface.OnClickListener {
    public final CameraScreen screen;

    public LayoutClickListener(CameraScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(DialogInterface dialog, int position) {
        int[] newIndices = this.screen.layoutState.channelIndices(position);
        // Comparing first avoids rebuilding the layout when the same arrangement is picked again.
        if (!Arrays.equals(o.m.e.a(this.screen.layoutState.indices), newIndices)) {
            CameraScreen screen = this.screen;
            CameraScreen.changeLayout(screen, newIndices, screen.layoutState.liveLayout, true);
        }

    }
}
