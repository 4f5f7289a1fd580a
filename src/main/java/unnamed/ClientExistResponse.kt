/*
 * Client-exists answer: errors, or whether the document is a client.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class ClientExistResponse(val errors: List<ServiceError> = emptyList(), val data: ClientExist? = null)
