package unnamed

import android.content.Context

/** The comment on a product's line of the local order form; "" when it has none or is not there. */
class FetchCommentFromLocalOrderFormUseCase(val context: Context, val repository: OrderFormRepository) {
    @Suppress("USELESS_CAST")
    fun fetch(itemId: String): String =
        repository.getLocalOrderForm(context)?.items?.add.orEmpty().firstOrNull { it.id == itemId }?.let { it.comments as String? } ?: ""

    fun fetchComment(itemId: String): String = fetch(itemId)
}
