package unnamed

import kotlinx.serialization.Serializable

/** Answer of the sites call in its wrapped form: the sites under data. */
@Serializable
data class SitesResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: Data? = null
) {
    @Serializable
    data class Data(val sites: List<Site>? = null)
}
