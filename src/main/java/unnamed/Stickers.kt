package unnamed

import kotlinx.serialization.Serializable

/** The user's stickers (stars) of the current event: how many, and what earned each group. */
@Serializable
data class Stickers(
    val stickers: Int = 0,
    val history: List<Entry> = emptyList()
) {
    @Serializable
    data class Entry(
        val date: String = "",
        val description: String = "",
        val stickers: Int = 0
    )
}
