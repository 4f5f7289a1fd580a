package unnamed

import kotlinx.serialization.Serializable

/** Body of getbalancepuntoscolombia: the device's IP address. */
@Serializable
data class BalanceRequest(
    val ipAddress: String = ""
)
