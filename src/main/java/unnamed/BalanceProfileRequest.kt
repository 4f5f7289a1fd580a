package unnamed

import kotlinx.serialization.Serializable

/** Body of getbalanceprofilepuntoscolombia: the device's IP address. */
@Serializable
data class BalanceProfileRequest(
    val ipAddress: String = ""
)
