package app.ui.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Hides the title once its fade-out ends; the expand animation makes it visible again.
 */
class TitleCollapseListener(private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // INVISIBLE rather than GONE, so the title keeps its space while hidden.
        view.visibility = View.INVISIBLE
    }
}
