package app.screen

import app.ui.animation.BaseActivity

/**
 * Base of the playback screen. The camera screen itself (layout, camera view, controls and state)
 * is BaseActivity's, shared with the live screen; this class adds the playback names of it.
 */
open class CameraScreen : BaseActivity() {

    /** The screen types, under this class's name. */
    object ScreenType {
        /**
         * These are the very constants of BaseActivity.ScreenType, so values from either name
         * compare equal.
         */
        @JvmField val SCREEN_TYPE_NONE = BaseActivity.ScreenType.SCREEN_TYPE_NONE
        @JvmField val SCREEN_TYPE_LIVE = BaseActivity.ScreenType.SCREEN_TYPE_LIVE
        @JvmField val SCREEN_TYPE_PLAY = BaseActivity.ScreenType.SCREEN_TYPE_PLAY
    }

    /** The control that asks for the smart filter panel to give way. */
    enum class SofType {
        SOF_TYPE_PTZ,
        SOF_TYPE_FISHEYE
    }

    /** The connection kind shown in the information panel. */
    open val connectTypeLabel: String
        get() = ""

    /**
     * The information panel reads connectionTypeName. Subclasses override connectTypeLabel
     * instead, whose default is "".
     */
    override fun connectionTypeName(): String = connectTypeLabel
}
