package unnamed

import kotlinx.serialization.Serializable

/** An image of the analysis: its address and its alternative text. */
@Serializable
data class AnalysisImage(val url: String = "", val alt: String = "")
