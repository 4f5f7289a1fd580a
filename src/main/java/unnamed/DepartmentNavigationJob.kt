package unnamed

import android.util.Log
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.yield

/**
 * Opens the products of a department (PLP with no category) from the lobby, titled nameToShow.
 * It yields first, so the tap that started it finishes before the screen changes; a fragment
 * that has left meanwhile does nothing. The continuation argument of the compiled lambda is
 * unused.
 */
class DepartmentNavigationJob(
    val department: String?,
    val fragment: LobbyFragment,
    val nameToShow: String,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        yield()
        if (!fragment.isAdded || department.isNullOrEmpty()) {
            return
        }
        val redirect = fragment.lobbyViewModel.selectedRedirect
        fragment.lobbyViewModel.setNavigating(true)
        try {
            fragment.findNavController().navigate(
                LobbyFragmentDirections.actionNavigationHomeToMyShoppingPlp(
                    department, "", "", redirect?.containsLicor ?: false, null, nameToShow,
                    redirect?.fromBanner ?: false, null
                )
            )
        } catch (e: Exception) {
            Log.e("navigation", "Error in navigation posible duplicate launch: " + e.message)
        }
    }
}
