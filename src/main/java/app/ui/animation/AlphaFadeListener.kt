/*
 * Copies the animator's current value into the view's alpha on every frame; the animator must
 * produce Float values, or the cast fails.
 */
package app.ui.animation

import android.animation.ValueAnimator
import android.view.View

class AlphaFadeListener( private val view: View) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        view.alpha = animation.animatedValue as Float
    }
}
