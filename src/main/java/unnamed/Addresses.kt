package unnamed

import kotlinx.serialization.Serializable

/** The user's addresses. */
@Serializable
data class Addresses(
    val addresses: List<Address> = emptyList()
)
