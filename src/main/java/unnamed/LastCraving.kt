package unnamed

import kotlinx.serialization.Serializable

/** The products the customer craved last. */
@Serializable
data class LastCraving(
    val cravings: List<String> = emptyList()
)
