package unnamed

import kotlinx.serialization.Serializable

/** One page of the user's orders, and where it stands among all pages. */
@Serializable
data class OrdersPage(
    val orders: List<Order> = emptyList(),
    val paging: Paging? = null
) {
    val pagination: Paging get() = paging ?: Paging()

    @Serializable
    data class Paging(
        val currentPage: Int = 1,
        val totalPages: Int = 1,
        val total: Int = 0
    )
}
