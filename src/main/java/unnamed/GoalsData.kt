package unnamed

import kotlinx.serialization.Serializable

/** The goals of a goals query. */
@Serializable
data class GoalsData(
    val goals: List<Goal>? = null
)
