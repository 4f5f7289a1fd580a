package unnamed

import com.syverio.appcompania.views.lobby.fragments.LobbyFragment

/** Posted on the service bar: brings the wallet entry at position into view. */
class WalletScrollRunnable(private val fragment: LobbyFragment, private val position: Int) : Runnable {
    override fun run() {
        val adapter = fragment.itemListServiceBarAdapter
        if (position in 0 until adapter.itemCount) {
            fragment.fragmentLobbyBinding.recyclerViewServicebar.smoothScrollToPosition(position)
        }
    }
}
