package unnamed

import kotlinx.serialization.Serializable

/**
 * The nutritional analysis of a client's purchases: asked with the client's document, answered
 * with the same query filled in (the food groups' results and the range icons and texts).
 */
@Serializable
data class AnalysisQuery(
    val documentType: Int = 0,
    val documentNumber: String = "",
    val items: List<AnalysisItem>? = null,
    val iconCumple: String = "",
    val iconNoCumple: String = "",
    val iconSupero: String = "",
    val textCumple: String = "",
    val textNoCumple: String = "",
    val textSupero: String = ""
)
