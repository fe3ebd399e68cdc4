/*
 * Handles a page choice from a dialog by switching the live view to that page's channel indices
 * while keeping the current layout size.
 */
package app.screen;

import android.content.DialogInterface;

import app.ui.animation.BaseActivity;

import java.util.Arrays;

public final class LayoutClickListener implements DialogInterface.OnClickListener {
    public final BaseActivity screen;

    public LayoutClickListener(BaseActivity screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(DialogInterface dialog, int position) {
        int[] newIndices = this.screen.layoutState.indicesForPage(position);
        // The comparison skips reloading the channels when the chosen page is already the one on
        // screen.
        if (!Arrays.equals(kotlin.collections.CollectionsKt.toIntArray(this.screen.layoutState.indices), newIndices)) {
            this.screen.showChannels(newIndices, this.screen.layoutState.liveLayout);
        }

    }
}
