package unnamed

/** Scrolling asked for by a screen's parts. */
class ScrollHelper {
    /** A screen that scrolls to its content when asked. */
    interface Listener {
        fun onScrollRequested()
    }
}
