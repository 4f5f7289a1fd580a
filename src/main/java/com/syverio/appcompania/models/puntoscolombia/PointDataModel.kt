/*
 * Holds point and expiration values as strings plus an error flag, each with a default.
 */
package com.syverio.appcompania.models.puntoscolombia

data class PointDataModel(
    val points: String = "",
    val updateDate: String = "",
    val expiringPoints: String = "",
    val expirationDate: String = "",
    val isError: Boolean = false
)
