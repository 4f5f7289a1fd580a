package unnamed

import kotlinx.serialization.Serializable

/** An address whose coverage is checked: city, street and partner. */
@Serializable
data class AddressCoverageRequest(
    val city: String = "",
    val street: String = "",
    val partner: String = ""
)
