package unnamed

import kotlinx.serialization.Serializable

/**
 * A food group's result: its code (the group's id), title, image (alt: the id of the range the
 * purchases fall in), the share of the purchases it took against the recommended one, and details.
 */
@Serializable
data class AnalysisItem(
    val code: String = "",
    val title: String = "",
    val image: AnalysisImage? = null,
    val percentage: Int = 0,
    val recommended: Int = 0,
    val details: List<AnalysisDetail> = emptyList()
)
