package unnamed

import com.syverio.appcompania.models.myshopping.OrderItems

/** Maps order form lines between the local order form and the sync service. */
@Suppress("USELESS_CAST")
class OrderFormDataParser {

    fun toRequestItems(items: List<OrderItems>?): List<RequestItem> =
        items.orEmpty().map { RequestItem(it.id, it.quantity, it.seller, (it.comments as String?)?.ifEmpty { null }) }

    fun toOrderItems(items: List<RequestItem>?): ArrayList<OrderItems> =
        items.orEmpty().mapTo(ArrayList()) { OrderItems(it.id, it.quantity, it.seller, comments = it.comments ?: "") }
}
