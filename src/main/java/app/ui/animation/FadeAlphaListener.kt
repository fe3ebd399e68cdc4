/*
 * Sets the view's alpha from each animation frame's value, which must be a Float or the cast
 * throws.
 */
package app.ui.animation

import android.animation.ValueAnimator
import android.view.View

class FadeAlphaListener(private val view: View) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        view.alpha = animation.animatedValue as Float
    }
}
