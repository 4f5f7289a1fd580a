/*
 * Healthy-life clients, held as a list under clients, empty by default.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class Clients(val clients: List<ClientById> = emptyList())
