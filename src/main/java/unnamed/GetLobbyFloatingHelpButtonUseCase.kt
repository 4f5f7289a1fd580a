/*
 * Returns Visible with the document only when it maps and its visible flag is true. A missing
 * document or a false or null flag gives Hidden.
 */
package unnamed

import com.syverio.appcompania.models.lobby.LobbyFloatingHelp

/** Reads the lobby's floating help button from Firestore (lobby/floatingHelpButton). */
class GetLobbyFloatingHelpButtonUseCase {

    suspend fun execute(): FloatingHelpButtonState {
        val floatingHelp = FirestoreDocuments.read("lobby", "floatingHelpButton")
            ?.toObject(LobbyFloatingHelp::class.java)
        return if (floatingHelp != null && floatingHelp.visible == true) {
            FloatingHelpButtonState.Visible(floatingHelp)
        } else {
            FloatingHelpButtonState.Hidden
        }
    }
}
