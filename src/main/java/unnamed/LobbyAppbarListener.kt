package unnamed

/** Gives the onboarding tour control over the lobby's appbar. */
interface LobbyAppbarListener {
    fun collapseAppbar()
    fun expandAppbar()
    fun getAppbarHeight(): Int
}
