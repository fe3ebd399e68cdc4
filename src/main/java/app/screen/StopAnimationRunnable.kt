/*
 * Wraps a YoYo animation handle so a posted task can stop it.
 */
package app.screen

import com.daimajia.androidanimations.library.YoYo

/** 에니메이션을 종료한다.  */
class StopAnimationRunnable(private val animation: YoYo.YoYoString) : Runnable {
    override fun run() {
        animation.stop(true)
    }
}
