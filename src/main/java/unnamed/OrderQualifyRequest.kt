package unnamed

import kotlinx.serialization.Serializable

/** Body of qualifyorder: the order rated, the rating and a comment. */
@Serializable
data class OrderQualifyRequest(
    val orderId: String = "",
    val qualification: Int = 0,
    val comment: String = ""
)
