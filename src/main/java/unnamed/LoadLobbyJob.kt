package unnamed

import com.syverio.appcompania.viewmodels.lobby.LobbyViewModel
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The job the lobby launches on its view model's scope: runs LobbyViewModel.loadLobby. A lobby
 * view made again starts from not loaded (onDestroyView), while lobbyReady keeps its flags and
 * emits only changes, so the load state is set again from the flags it holds.
 */
@Suppress("UNUSED_PARAMETER")
fun LoadLobbyJob(model: LobbyViewModel, continuation: Continuation<Unit>?): suspend CoroutineScope.() -> Unit = {
    model.loadLobby()
    withContext(Dispatchers.Main) { model.lobbyLoadState.value = model.lobbyReady.value }
}
