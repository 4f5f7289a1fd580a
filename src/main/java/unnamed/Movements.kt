package unnamed

import kotlinx.serialization.Serializable

/** The data of a movementsquery answer: one page of movements. */
@Serializable
data class Movements(val movimientos: List<Movement> = emptyList(), val pagina: Int = 1, val total: Int = 0)
