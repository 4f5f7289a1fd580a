package unnamed

import kotlinx.serialization.Serializable

/** A card BIN registered or removed, and whether it is now registered. */
@Serializable
data class BinData(val bin: String = "", val registered: Boolean = false)
