package unnamed

import kotlinx.serialization.Serializable

/** A saved address as the "DataAddresses" preference keeps it (JSON list). */
@Serializable
data class DeliveryAddress(
    val id: String? = null,
    val addressName: String? = null,
    val address: String? = null,
    val city: String? = null,
    val state: String? = null
)
