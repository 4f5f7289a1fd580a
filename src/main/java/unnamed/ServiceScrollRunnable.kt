package unnamed

import com.syverio.appcompania.views.lobby.fragments.LobbyFragment

/**
 * Posted on the service bar: scrolls it to position and, for type OPEN (1), selects that service
 * and opens it as if tapped.
 */
class ServiceScrollRunnable(
    private val fragment: LobbyFragment,
    private val position: Int,
    private val type: Int
) : Runnable {
    override fun run() {
        val recyclerView = fragment.fragmentLobbyBinding.recyclerViewServicebar
        val adapter = fragment.itemListServiceBarAdapter
        if (position !in 0 until adapter.itemCount) return
        recyclerView.scrollToPosition(position)
        if (type == OPEN) {
            val service = adapter.services[position]
            val holder = recyclerView.findViewHolderForAdapterPosition(position) as? ServiceBarAdapter.ViewHolder
            adapter.selectService(service, holder)
            fragment.handleRedirectTapped(service.redirect, false)
        }
    }

    companion object {
        const val SCROLL = 0
        const val OPEN = 1
    }
}
