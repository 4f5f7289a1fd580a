package unnamed

import com.syverio.appcompania.views.lobby.fragments.LobbyFragment

/**
 * What the lobby does when the unit control refuses a quantity: its message is shown in the
 * lobby's message dialog (blank messages are ignored).
 */
class UnitControlCallback(val fragment: LobbyFragment) : (String) -> Unit {
    override fun invoke(message: String) {
        if (message.isNotBlank() && fragment.isAdded) {
            fragment.showMessage(message)
        }
    }
}
