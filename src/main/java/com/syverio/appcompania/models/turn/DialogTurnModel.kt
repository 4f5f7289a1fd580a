package com.syverio.appcompania.models.turn

import java.io.Serializable

import unnamed.zt7

/**
 * Wait time and turn count are held as strings, not numbers.
 */
data class DialogTurnModel (
    @zt7("storeName") val storeName:String,
    @zt7("waitTime") val waitTime: String,
    @zt7("numberTurns") val numberTurns: String
):Serializable
