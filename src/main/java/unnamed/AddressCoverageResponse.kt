package unnamed

import kotlinx.serialization.Serializable

/** The coverage of an address; code "SIN_COBERTURA" means none. */
@Serializable
data class AddressCoverageResponse(
    val code: String = ""
)
