package unnamed

import com.syverio.appcompania.models.lobby.LobbyRedirect

/** Actions of the lobby's service details panel (wallet, orders, store services). */
interface LobbyServiceDetailsListener {
    fun hideServiceDetails()
    fun onRedirect(redirect: LobbyRedirect?)
}
