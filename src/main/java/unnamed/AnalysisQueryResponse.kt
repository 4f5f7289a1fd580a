/*
 * The nutritional analysis answer: the filled-in query, or errors.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class AnalysisQueryResponse(val errors: List<ServiceError> = emptyList(), val data: AnalysisQuery? = null)
