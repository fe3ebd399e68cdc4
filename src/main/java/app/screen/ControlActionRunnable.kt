/*
 * For kind 0 or 1, calls releaseGl on the target BaseActivity's screenView; any other kind throws.
 */
package app.screen

import app.ui.animation.BaseActivity

class ControlActionRunnable(
    private val kind: Int,
    private val target: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            0, 1 -> (target as BaseActivity).screenView!!.releaseGl()
            else -> throw NullPointerException()
        }
    }
}
