package models.catalog.getdispatchconditions.response

import kotlinx.serialization.Serializable
import unnamed.ServiceError

/**
 * Whether an order of the item can be dispatched to the given place now: available is false under
 * high demand (no slots), null when the service could not tell.
 */
@Serializable
data class GetDispatchConditionsResponse(
    val available: Boolean? = null,
    val message: String? = null,
    val nextAvailableDate: String? = null,
    val errors: List<ServiceError> = emptyList()
) {
    /** The answer proper (available); null when the service could not tell. */
    @kotlinx.serialization.Transient
    val data: Boolean? = available
}
