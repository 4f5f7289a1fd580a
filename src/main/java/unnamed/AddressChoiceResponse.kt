package unnamed

import kotlinx.serialization.Serializable

/** Response of chooseaddress: whether the address was set, or errors. */
@Serializable
data class AddressChoiceResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: Boolean? = null
)
