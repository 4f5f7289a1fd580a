package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.models.myshopping.OrderItems
import com.syverio.appcompania.models.newmydiscount.DiscountModel
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment

/**
 * Observer of lobby results; index tells which: 0 orderForm, 1 discountsResponse, 2 updateResult
 * (discount cart), 3 frequentProductsVisibility, 4 redeemCouponEvent, 5 addToCartResult
 * (discount cart); 0 also takes the order form's syncFinished (the cart is loaded again). Values
 * wrapped in Event are taken once.
 */
class LobbyResultObserver(private val fragment: LobbyFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val isEvent = value is Event<*>
        val content = if (value is Event<*>) value.getContentIfNotHandled() else value
        when (index) {
            // A reloaded order form (an event) means the address changed; a plain value only
            // refreshes the cart.
            0 -> if (content != null) {
                if (isEvent) fragment.onAddressUpdated() else fragment.cartViewModel.loadCart()
            }
            1 -> bindDiscounts(content)
            2, 5 -> if (content != null && content != false) {
                (content as? List<*>)?.filterIsInstance<OrderItems>()?.takeIf { it.isNotEmpty() }?.let {
                    // Taken once: a view made again does not add them twice.
                    if (index == 2) fragment.newMyDiscountCartViewModel.clearUpdateCartItems()
                    else fragment.newMyDiscountCartViewModel.clearAddToCartItems()
                    addToCart(it)
                }
                fragment.updateDiscountCarousel()
                fragment.cartViewModel.loadCart()
                if (content is String && content.isNotBlank()) fragment.showToast(content)
            }
            3 -> if (content is Boolean) fragment.updateCarouselVisibility(content)
            4 -> onRedeem(content)
        }
    }

    /** The lobby's coupons fill the discounts list; with none, the empty state shows instead. */
    private fun bindDiscounts(content: Any?) {
        val coupons = (content as? List<*>)?.filterIsInstance<DiscountModel>() ?: return
        val binding = fragment.fragmentLobbyBinding
        binding.linearLayoutShimmerDiscounts.gone()
        binding.constraintlayoutMyPromotions.visible()
        binding.cardViewMydDiscountBanner.gone()
        fragment.discountsAdapter.discountsConfig = fragment.lobbyViewModel.getDiscountsConfig()
        fragment.discountsAdapter.items = coupons
        fragment.discountsAdapter.notifyDataSetChanged()
        if (coupons.isEmpty()) {
            binding.recyclerViewDiscounts.gone()
            binding.groupCoupons.gone()
            binding.constraintLayoutMyDiscountEmptyState.visible()
        } else {
            binding.constraintLayoutMyDiscountEmptyState.gone()
            binding.groupCoupons.visible()
            binding.recyclerViewDiscounts.visible()
        }
    }

    private fun onRedeem(content: Any?) {
        when (content) {
            is RedeemAction.InvalidSalesChannel ->
                fragment.showMessage(fragment.getString(R.string.lobby_coupon_invalid_sales_channel))
            // No delivery address yet: one is chosen first, then the coupon opens in Mi descuento.
            is RedeemAction.Login -> fragment.showLoginSheet {
                fragment.navigateToMyDiscount(content.coupon.pluNumber)
            }
            // The coupon's product goes to the cart at productSize units through the discount
            // cart (updateResult, index 2, adds it).
            is RedeemAction.Added -> {
                content.coupon.quantityAction = content.productSize
                fragment.newMyDiscountCartViewModel.addCouponToCart(content.coupon)
            }
        }
    }

    /**
     * The lobby adds the discount cart's items: each line takes its quantity in the local order
     * form, the coupons follow its lines, the form is synced with the cart (which is loaded again
     * once the sync ends) and the dialog offers to go to the cart.
     */
    private fun addToCart(items: List<OrderItems>) {
        for (item in items) fragment.cartViewModel.addItem(OrderItem(item.id, item.quantity, item.seller), false)
        fragment.newMyDiscountCartViewModel.updateQuantities(fragment.cartViewModel.getOrderForm()?.items?.add.orEmpty())
        fragment.localOrderFormViewModel.syncOrderForm(false)
        fragment.showGoToCartDialog()
    }
}
