package unnamed

import com.syverio.appcompania.viewmodels.lobby.LobbyViewModel

/** Builds the text of a lobby report for Crashlytics. */
object CrashReport {
    /**
     * "LOBBY | route=<current route> | redirect=<selected route> | guest=<true/false> | <message>":
     * where the user stood in the lobby when message was logged.
     */
    fun build(model: LobbyViewModel, message: String? = null): String {
        val route = model.currentRoute
        val redirect = model.selectedRedirect?.route ?: ""
        val notLogged = model.isUserNotLogged()
        return "LOBBY | route=$route | redirect=$redirect | guest=$notLogged | ${message ?: ""}"
    }
}
