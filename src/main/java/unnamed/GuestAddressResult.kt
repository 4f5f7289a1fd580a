package unnamed

import kotlinx.serialization.Serializable

/** The guest's addresses after a change. */
@Serializable
data class GuestAddressResult(
    val addresses: List<Address> = emptyList()
)
