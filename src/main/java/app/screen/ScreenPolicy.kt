package app.screen

/**
 * What the playback screen may offer for its image.
 */
object ScreenPolicy {
    /** Image actions (capture, ratio, smart filter) need a frame on screen. */
    @JvmStatic
    fun isVideoAllowed(): Boolean = ScreenMetrics.hasImage()
}
