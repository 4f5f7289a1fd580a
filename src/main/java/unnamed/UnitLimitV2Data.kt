package unnamed

import kotlinx.serialization.Serializable

/** Data of getunitlimitrulev2: the limits and the rules as a JSON string. */
@Serializable
data class UnitLimitV2Data(
    val limits: List<UnitLimit> = emptyList(),
    val jsonRules: String = ""
)
