package unnamed

import kotlinx.serialization.Serializable

/** Answer of createwallet. */
@Serializable
data class WalletResponse(
    val data: WalletResult? = null,
    val errors: List<ServiceError> = emptyList()
)
