package com.syverio.appcompania.views.myshopping.fragments

import com.syverio.appcompania.models.myshopping.plp.PlpItem
import unnamed.OrderItem
import unnamed.ProductViewHolder

/**
 * A product list's first unit passed its checks (liquor gate, unit limits): it goes into the cart
 * and the card shows its quantity.
 */
class AddToCartCallback(
    private val viewHolder: ProductViewHolder,
    private val fragment: MyShoppingPLPFragment,
    private val item: PlpItem,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        val quantity = (item.quantity ?: 0) + 1
        val orderItem = OrderItem(item.itemId.orEmpty(), quantity, item.sellerId.orEmpty())
        item.quantity = quantity
        fragment.viewModel.pendingItem = fragment.viewModel.toCartItem(orderItem)
        fragment.cartViewModel.addOrUpdateItem(orderItem, false)
        viewHolder.bindItem(item)
        fragment.ecommerceAnalyticsEvent.trackProductAdded(item, position)
    }
}
