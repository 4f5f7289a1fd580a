package unnamed

import com.syverio.appcompania.viewmodels.lobby.LobbyViewModel
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** The job the lobby launches on its view model's scope: runs LobbyViewModel.loadCategories. */
@Suppress("UNUSED_PARAMETER")
fun LoadCategoriesJob(model: LobbyViewModel, continuation: Continuation<Unit>?): suspend CoroutineScope.() -> Unit = {
    model.loadCategories()
}
