package app.syrara;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.resource.ids.ViewIds;

/**
 * Slides the self-guard button layout back to its resting position.
 */
public final class ShowControlsRunnable implements Runnable {
    public final SyraRaControlView controlView;

    public ShowControlsRunnable(SyraRaControlView controlView) {
        this.controlView = controlView;
    }

    @Override
    public final void run() {
        // Throws if the control view has no view, since getView is dereferenced directly.
        ConstraintLayout constraintLayout = (ConstraintLayout) this.controlView.getView().findViewById(ViewIds.syraRaControlButtonLayout);
        // Translation 0 undoes any vertical offset over 150 ms; withLayer uses a hardware layer
        // only while the animation runs.
        constraintLayout.animate().translationY(0.0f).withLayer().setDuration(150).start();
    }
}
