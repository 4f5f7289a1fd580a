package unnamed

import kotlinx.serialization.Serializable

/** Body of choosebuyandpickup: the store (dependency) where the order form is picked up. */
@Serializable
data class ChooseBuyAndPickUpRequest(
    val orderFormId: String = "",
    val dependencyCode: String = ""
)
