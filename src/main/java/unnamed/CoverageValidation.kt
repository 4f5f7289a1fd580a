package unnamed

import kotlinx.serialization.Serializable

/** When coverage of the address was last checked, and its result. */
@Serializable
data class CoverageValidation(
    val datetime: String? = null,
    val hasCoverage: Boolean? = null
)
