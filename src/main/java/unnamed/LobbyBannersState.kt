package unnamed

import com.syverio.appcompania.models.lobby.LobbyRedirect

/** The lobby's banners: loading, loaded or failed. */
sealed class LobbyBannersState {
    object Loading : LobbyBannersState()
    data class Success(val banners: List<LobbyRedirect>) : LobbyBannersState()
    object Error : LobbyBannersState()
}
