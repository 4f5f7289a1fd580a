package unnamed

/** Scrolling and measuring of the lobby, for views that move it (the onboarding, compose content). */
interface LobbyScrollListener {
    fun getHeaderHeight(): Int
    fun getServicesHeight(): Int
    fun scrollLobbyTo(y: Int)
    fun scrollLobbyBy(dy: Int)
    fun scrollToTop()
}
