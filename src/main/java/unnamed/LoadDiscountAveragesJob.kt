package unnamed

import android.content.Context
import com.syverio.appcompania.viewmodels.lobby.LobbyViewModel
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** The job the lobby launches on its view model's scope: runs LobbyViewModel.loadDiscountAverages. */
@Suppress("UNUSED_PARAMETER")
fun LoadDiscountAveragesJob(
    model: LobbyViewModel,
    context: Context,
    continuation: Continuation<Unit>?
): suspend CoroutineScope.() -> Unit = {
    model.loadDiscountAverages(context)
}
