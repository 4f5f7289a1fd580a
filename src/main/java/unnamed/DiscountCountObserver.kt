package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment

/**
 * Observer of the number of the user's discounts in the lobby (built as (fragment, viewModel, 0)):
 * with none the empty state shows, else the coupons; the Mi descuento banner and shimmer hide.
 */
class DiscountCountObserver(private val fragment: LobbyFragment, private val viewModel: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val count = ((if (value is Event<*>) value.getContentIfNotHandled() else value) as? Number)?.toInt() ?: return
        val binding = fragment.fragmentLobbyBinding
        fragment.isMyDiscountVisible = false
        binding.constraintlayoutMyPromotions.visible()
        binding.cardViewMydDiscountBanner.gone()
        binding.linearLayoutShimmerDiscounts.gone()
        if (count == 0) {
            binding.groupCoupons.gone()
            binding.recyclerViewDiscounts.gone()
            binding.constraintLayoutMyDiscountEmptyState.visible()
        } else {
            binding.constraintLayoutMyDiscountEmptyState.gone()
            binding.groupCoupons.visible()
            binding.recyclerViewDiscounts.visible()
        }
    }
}
