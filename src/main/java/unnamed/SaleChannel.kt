package unnamed

import kotlinx.serialization.Serializable

/** The sale channel chosen for the user's address: id is the VTEX segment the discounts take. */
@Serializable
data class SaleChannel(
    val id: String = "1",
    val name: String? = null
)
