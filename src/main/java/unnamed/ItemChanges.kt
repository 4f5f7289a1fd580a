package unnamed

import kotlinx.serialization.Serializable

/** The lines added to and removed from an order form since its last sync. */
@Serializable
data class ItemChanges(
    val add: List<RequestItem> = emptyList(),
    val remove: List<RequestItem> = emptyList()
)
