package unnamed

import android.content.Context
import com.google.gson.Gson
import com.syverio.appcompania.models.localorderform.Items
import com.syverio.appcompania.models.localorderform.LocalOrderForm
import com.syverio.appcompania.models.myshopping.OrderItems

/**
 * The local order form (the cart kept on the device until it is synced), stored as JSON under
 * "localOrderForm" in the "data" preferences.
 */
class OrderFormRepository {

    fun getLocalOrderForm(context: Context): LocalOrderForm? =
        SharedPreferenceUtils.getPreferences(context).getString(KEY, null)
            ?.let { Gson().fromJson(it, LocalOrderForm::class.java) }

    fun saveLocalOrderForm(context: Context, orderForm: LocalOrderForm) {
        SharedPreferenceUtils.getPreferences(context).edit().putString(KEY, Gson().toJson(orderForm)).apply()
    }

    /** The id of the stored local order form; "" when there is none. */
    fun getLocalOrderFormId(context: Context): String = getLocalOrderForm(context)?.orderFormId ?: ""

    /** Drops the stored local order form (after an order is placed). */
    fun clearLocalOrderForm(context: Context) {
        SharedPreferenceUtils.getPreferences(context).edit().remove(KEY).apply()
    }

    /** The sales channel of the stored local order form; 0 when there is none. */
    fun getActualSalesChannel(context: Context): Int = getLocalOrderForm(context)?.salesChannel ?: 0

    /** Creates an empty local order form, unless one is already stored. */
    fun createLocalOrderForm(context: Context) {
        if (getLocalOrderForm(context) != null) return
        saveLocalOrderForm(
            context,
            LocalOrderForm(
                items = Items(arrayListOf(), arrayListOf()),
                clientProfileData = null,
                shippingData = null,
                customData = null,
                validateCoverage = null,
                totalQuantityItems = 0,
                orderFormId = "",
                salesChannel = 1,
                hasCoverage = false
            )
        )
    }

    /** The stored local order form, created empty when there is none yet. */
    fun getOrCreateLocalOrderForm(context: Context): LocalOrderForm {
        createLocalOrderForm(context)
        return getLocalOrderForm(context)!!
    }

    /** Adds each item's quantity to its line (same item and seller), opening lines as needed. */
    fun addItemsToLocalOrderForm(context: Context, items: List<OrderItem>): LocalOrderForm {
        val orderForm = getOrCreateLocalOrderForm(context)
        for (item in items) {
            val current = lineOf(orderForm, item)?.quantity ?: 0
            setQuantity(orderForm, item, current + item.quantity)
        }
        saveLocalOrderForm(context, orderForm)
        return orderForm
    }

    /**
     * Sets the quantity of the item's line to quantity. A quantity of 0 or less takes the line out
     * and lists it under items.remove, so the next sync removes it on the server too.
     */
    fun setItemQuantity(context: Context, item: OrderItem, quantity: Int): LocalOrderForm {
        val orderForm = getOrCreateLocalOrderForm(context)
        setQuantity(orderForm, item, quantity)
        saveLocalOrderForm(context, orderForm)
        return orderForm
    }

    /** The quantity of the item's line, 0 when it is not in the local order form. */
    fun getItemQuantity(context: Context, item: OrderItem): Int =
        getLocalOrderForm(context)?.let { lineOf(it, item)?.quantity } ?: 0

    private fun itemsOf(orderForm: LocalOrderForm): Items {
        // Gson leaves absent keys null despite the non-null types.
        @Suppress("USELESS_CAST")
        val items = (orderForm.items as Items?) ?: Items(arrayListOf(), arrayListOf())
        @Suppress("USELESS_CAST", "SENSELESS_COMPARISON")
        if ((items.add as ArrayList<OrderItems>?) == null) items.add = arrayListOf()
        @Suppress("USELESS_CAST", "SENSELESS_COMPARISON")
        if ((items.remove as ArrayList<OrderItems>?) == null) items.remove = arrayListOf()
        orderForm.items = items
        return items
    }

    private fun lineOf(orderForm: LocalOrderForm, item: OrderItem): OrderItems? =
        itemsOf(orderForm).add.firstOrNull { it.id == item.itemId && it.seller == item.sellerId }

    private fun setQuantity(orderForm: LocalOrderForm, item: OrderItem, quantity: Int) {
        val items = itemsOf(orderForm)
        val line = lineOf(orderForm, item)
        if (quantity > 0) {
            if (line != null) line.quantity = quantity
            else items.add.add(OrderItems(item.itemId, quantity, item.sellerId))
            items.remove.removeAll { it.id == item.itemId && it.seller == item.sellerId }
        } else if (line != null) {
            items.add.remove(line)
            if (items.remove.none { it.id == item.itemId && it.seller == item.sellerId }) {
                items.remove.add(OrderItems(item.itemId, line.quantity, item.sellerId))
            }
        }
        orderForm.totalQuantityItems = items.add.sumOf { it.quantity }
    }

    /** Sets the comment of the item's lines (which the cart sync sends); nothing when it is not in the local order form. */
    fun addComment(context: Context, itemId: String, comment: String) {
        val orderForm = getLocalOrderForm(context) ?: return
        val lines = itemsOf(orderForm).add.filter { it.id == itemId }
        if (lines.isEmpty()) return
        lines.forEach { it.comments = comment }
        saveLocalOrderForm(context, orderForm)
    }

    companion object {
        private const val KEY = "localOrderForm"
    }
}
