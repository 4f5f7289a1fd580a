package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment

/**
 * Observer of isUserNotLoggedState for the lobby header (built as (header, fragment, 1)): a guest
 * sees no segment; a logged user gets the segment of the lobby's parametrization.
 */
class HeaderLoginObserver(private val header: Any, private val fragment: LobbyFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val notLogged = (if (value is Event<*>) value.peekContent() else value) as? Boolean ?: return
        val widgetHeader = fragment.fragmentLobbyBinding.widgetHeader
        if (notLogged) {
            widgetHeader.shimmerSegment.stopShimmer()
            widgetHeader.layoutSegment.gone()
        } else if (fragment.isParametrizationApplied) {
            fragment.applyUserSegment(fragment.lobbyParametrization)
        }
    }
}
