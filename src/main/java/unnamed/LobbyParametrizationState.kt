package unnamed

import com.syverio.appcompania.models.lobby.LobbyParametrization

/** The lobby's parametrization (sections, services, segment texts) as read from Firestore. */
sealed class LobbyParametrizationState {
    object Loading : LobbyParametrizationState()
    data class Success(val parametrization: LobbyParametrization) : LobbyParametrizationState()
    object Error : LobbyParametrizationState()
}
