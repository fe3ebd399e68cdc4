/*
 * A click listener that does nothing, shared through one NO_OP instance, so setting it just makes
 * a view take taps.
 */
package app.ui.temperature

import android.view.View

/**
 * No Operation OnClickListener
 * */
class NoOpClickListener : View.OnClickListener {

    override fun onClick(v: View) { // Nothing
    }

    companion object {
        val NO_OP = NoOpClickListener()
    }
}
