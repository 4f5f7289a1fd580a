package unnamed

import kotlinx.serialization.Serializable

/** A Puntos Colombia balance: the points and what they are worth in pesos. */
@Serializable
data class BalanceResponse(
    val points: Long = 0,
    val pointsValue: Double = 0.0,
    /** Points that expire next, when they expire, and when the balance was last updated. */
    val expiringPoints: Long? = null,
    val expirationDate: String? = null,
    val lastUpdateDate: String? = null
)
