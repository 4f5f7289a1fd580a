package unnamed

import kotlinx.serialization.Serializable

/** A detail of a food group's result: the range it falls in (its icon and text). */
@Serializable
data class AnalysisDetail(val image: AnalysisImage? = null, val text: String? = null)
