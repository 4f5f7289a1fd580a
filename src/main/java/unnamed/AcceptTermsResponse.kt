package unnamed

import kotlinx.serialization.Serializable

/** Answer of acceptterms (the wallet's and the identity service's): its status, data and errors. */
@Serializable
data class AcceptTermsResponse(
    val statusCode: Int = 0,
    val data: AcceptTermsResult? = null,
    val errors: List<ServiceError> = emptyList()
)
