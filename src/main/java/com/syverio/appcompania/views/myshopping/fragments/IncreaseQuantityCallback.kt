package com.syverio.appcompania.views.myshopping.fragments

import com.syverio.appcompania.models.myshopping.plp.PlpItem
import unnamed.OrderItem
import unnamed.ProductViewHolder

/** One more unit of a product of the list passed the unit limits: the cart takes the new quantity. */
class IncreaseQuantityCallback(
    private val item: PlpItem,
    private val fragment: MyShoppingPLPFragment,
    private val position: Int,
    private val viewHolder: ProductViewHolder
) : () -> Unit {
    override fun invoke() {
        val quantity = (item.quantity ?: 0) + 1
        item.quantity = quantity
        fragment.viewModel.selectedIndex = position
        fragment.cartViewModel.addOrUpdateItem(OrderItem(item.itemId.orEmpty(), quantity, item.sellerId.orEmpty()), false)
        viewHolder.bindItem(item)
    }
}
