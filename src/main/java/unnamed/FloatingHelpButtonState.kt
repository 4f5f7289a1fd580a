package unnamed

import com.syverio.appcompania.models.lobby.LobbyFloatingHelp

/** The lobby's floating help button: shown with its content, or hidden. */
sealed class FloatingHelpButtonState {
    data class Visible(val floatingHelp: LobbyFloatingHelp) : FloatingHelpButtonState()
    object Hidden : FloatingHelpButtonState()
}
