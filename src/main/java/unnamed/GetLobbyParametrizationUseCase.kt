/*
 * invoke maps the parametrization document to its model, and execute turns that result into a
 * Success or Error state for the screen.
 */
package unnamed

import com.syverio.appcompania.models.lobby.LobbyParametrization

/** Reads the lobby's parametrization (services bar, halls, blocks, segment texts) from Firestore (lobby/parametrization). */
class GetLobbyParametrizationUseCase {

    suspend operator fun invoke(): LobbyParametrization? =
        FirestoreDocuments.read("lobby", "parametrization")?.let {
            // A document that cannot be mapped yields null, the same as a missing one, so execute
            // reports Error for both.
            try {
                it.toObject(LobbyParametrization::class.java)
            } catch (e: Exception) {
                null
            }
        }

    suspend fun execute(): LobbyParametrizationState {
        val parametrization = invoke()
        return if (parametrization != null) {
            LobbyParametrizationState.Success(parametrization)
        } else {
            LobbyParametrizationState.Error
        }
    }
}
