package unnamed

import kotlinx.serialization.Serializable

/** Body of the store-by-id request. */
@Serializable
data class DependencyIdRequest(
    val dependencyId: String
)
