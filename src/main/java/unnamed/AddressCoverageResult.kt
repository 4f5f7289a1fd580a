package unnamed

import kotlinx.serialization.Serializable

/** Response of validateaddresscoverage: the coverage or errors. */
@Serializable
data class AddressCoverageResult(
    val errors: List<ServiceError> = emptyList(),
    val coverage: AddressCoverageResponse = AddressCoverageResponse()
)
