package unnamed

import android.content.Context

/** How many units of an item from a seller the local order form holds (0 when none). */
class GetProductUnitsUseCase {

    fun getUnits(context: Context, itemId: String, sellerId: String): Int =
        OrderFormRepository().getLocalOrderForm(context)?.items?.add.orEmpty()
            .firstOrNull { it.id == itemId && (sellerId.isEmpty() || it.seller == sellerId) }?.quantity ?: 0

    /** The same count, under the name the product page's cart checks use. */
    fun getItemQuantity(context: Context, itemId: String, sellerId: String): Int = getUnits(context, itemId, sellerId)
}
