/*
 * Carries a store name, wait time and turn count, all as Strings, under JSON keys equal to the
 * property names.
 */
package com.syverio.appcompania.models.turn

import java.io.Serializable

import com.google.gson.annotations.SerializedName

data class DialogTurnModel (
    @SerializedName("storeName") val storeName:String,
    @SerializedName("waitTime") val waitTime: String,
    @SerializedName("numberTurns") val numberTurns: String
):Serializable
