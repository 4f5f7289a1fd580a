package unnamed

import kotlinx.serialization.Serializable

/** Response of getdiscountslobby: the lobby carousel's coupons, flat. */
@Serializable
data class LobbyDiscountsResponse(
    val errors: List<ServiceError> = emptyList(),
    val discounts: List<Discount>? = null
)
