/*
 * Holds a points balance as text, with both point counts defaulting to "0".
 */
package com.syverio.appcompania.models.puntoscolombia

data class BalanceNewPco(
    val expirationDate: String = "",
    val pointsAmount: String = "0",
    val expiringPoints: String = "0",
    val lasUpdateDate: String = "",
)
