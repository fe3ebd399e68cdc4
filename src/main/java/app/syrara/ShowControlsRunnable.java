package app.syrara;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.resource.ids.ViewIds;

/**
 * Slides the self-guard button layout back to its resting position.
 */
public final class ShowControlsRunnable implements Runnable {
    public final SyraRaControlView fragment;

    public ShowControlsRunnable(SyraRaControlView fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Throws if the fragment has no view, since getView is dereferenced directly.
        ConstraintLayout constraintLayout = (ConstraintLayout) this.fragment.getView().findViewById(ViewIds.syraRaControlButtonLayout);
        // Translation 0 undoes any vertical offset over 150 ms; withLayer uses a hardware layer
        // only while the animation runs.
        constraintLayout.animate().translationY(0.0f).withLayer().setDuration(150).start();
    }
}
