package unnamed

import kotlinx.serialization.Serializable

/** A Puntos Colombia balance: the points and what they are worth in pesos. */
@Serializable
data class BalanceResponse(
    val points: Long = 0,
    val pointsValue: Double = 0.0
)
