package app.screen

/**
 * The video sizes of the screen slots, as DewarpManager stores them from the frames.
 */
object ScreenMetrics {
    /** True once a frame has given a slot its video size, so there is an image on screen. */
    @JvmStatic
    fun hasImage(): Boolean = DewarpManager.isReady()

    /**
     * index is a screen slot. The stored integer size is widened to Float for view arithmetic.
     */
    @JvmStatic
    fun imageWidth(index: Int): Float = DewarpManager.getWidth(index).toFloat()

    @JvmStatic
    fun imageHeight(index: Int): Float = DewarpManager.getHeight(index).toFloat()
}
