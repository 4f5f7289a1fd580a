/*
 * Reply to saving a client: the service errors and the saved client, also readable as result.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class SaveClientResponse(val errors: List<ServiceError> = emptyList(), val data: SaveClient? = null) {
    val result: SaveClient? get() = data
}
