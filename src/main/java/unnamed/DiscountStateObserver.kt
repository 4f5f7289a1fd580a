package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment

/**
 * Observer of the lobby's Mi descuento loading state (built as (fragment, viewModel, index)):
 * 0 discountsState, 1 discountsLoading. While loading the shimmer stands in for the coupons; a
 * settled state (any non-Boolean value) draws the carousel again.
 */
class DiscountStateObserver(private val fragment: LobbyFragment, private val viewModel: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val content = if (value is Event<*>) value.getContentIfNotHandled() else value
        val binding = fragment.fragmentLobbyBinding
        when (content) {
            true -> {
                binding.linearLayoutShimmerDiscounts.visible()
                binding.recyclerViewDiscounts.gone()
            }
            false -> {
                binding.linearLayoutShimmerDiscounts.gone()
                if (!fragment.isMyDiscountVisible) binding.recyclerViewDiscounts.visible()
            }
            null -> {}
            else -> if (index == 0) fragment.updateDiscountCarousel()
        }
    }
}
