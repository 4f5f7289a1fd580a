package unnamed

import kotlinx.serialization.Serializable

/** Body of currentstickers: the user's document. */
@Serializable
data class CurrentStickersRequest(
    val document: String
)
