package unnamed

import kotlinx.serialization.Serializable

/**
 * The store nearest a position: its code (dependency) and name, how far it is in metres, and
 * whether the position is inside its coverage (close enough to check prices there).
 */
@Serializable
data class CoverageStoreResult(
    val storeCode: String = "",
    val storeName: String = "",
    val distance: Double = 0.0,
    val inCoverage: Boolean = false
)
