/*
 * Answer listing healthy-life clients: its errors, or the clients found.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class ClientsResponse(val errors: List<ServiceError> = emptyList(), val data: Clients? = null)
