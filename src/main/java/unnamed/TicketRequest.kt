package unnamed

import kotlinx.serialization.Serializable

/** Body of the take-a-turn request: site, line, the name called out and the device told. */
@Serializable
data class TicketRequest(
    val partnerId: String = "",
    val siteId: String = "",
    val lineId: String = "",
    val name: String = "",
    val deviceId: String = "",
    val documentNumber: String = ""
)
