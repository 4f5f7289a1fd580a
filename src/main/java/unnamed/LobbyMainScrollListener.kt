package unnamed

/** Lets the onboarding tour scroll the lobby's main content. */
interface LobbyMainScrollListener {
    fun scrollToTop()
    fun scrollToPosition(y: Int)
    fun scrollByOffset(dy: Int)
}
