package unnamed

import android.util.Log
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment

/**
 * Observer of the fashion home's load (built as (fragment, isPdp) by loadFashionHome): once the
 * home is loaded the lobby opens it, or, for a textile PDP redirect, the product's page. Only the
 * first loaded value navigates; failures (false, a failed Result, a Throwable) do nothing.
 */
class FashionHomeObserver(private val fragment: LobbyFragment, private val isPdp: Boolean) : Observer<Any?> {
    private var handled = false

    override fun onChanged(value: Any?) {
        val content = if (value is Event<*>) value.getContentIfNotHandled() else value
        if (handled || content == null || content == false || content is Throwable ||
            (content is Result<*> && content.isFailure) || !fragment.isAdded
        ) {
            return
        }
        handled = true
        fragment.lobbyViewModel.setNavigating(true)
        try {
            val plu = fragment.lobbyViewModel.selectedRedirect?.getPlu()
            if (isPdp && !plu.isNullOrBlank()) {
                fragment.findNavController().navigate(
                    LobbyFragmentDirections.actionNavigationHomeToMyShoppingPdp(plu, true)
                )
            } else {
                fragment.findNavController().navigate(LobbyFragmentDirections.actionNavigationHomeToFashionHome())
            }
        } catch (e: Exception) {
            Log.e("navigation", "Error in navigation posible duplicate launch: " + e.message)
        }
    }
}
