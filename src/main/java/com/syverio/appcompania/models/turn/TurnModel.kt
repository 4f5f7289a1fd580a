/*
 * Groups device id, push token and mobile id as mutable Strings, under JSON keys equal to the
 * property names.
 */
package com.syverio.appcompania.models.turn

import java.io.Serializable

import com.google.gson.annotations.SerializedName

data class TurnModel(
    @SerializedName("deviceId") var deviceId: String,
    @SerializedName("pushToken") var pushToken: String,
    @SerializedName("mobileId") var mobileId: String
):Serializable
