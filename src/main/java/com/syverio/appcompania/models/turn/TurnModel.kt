package com.syverio.appcompania.models.turn

import java.io.Serializable

import unnamed.zt7

/**
 * All three identifiers are required and stay mutable after construction.
 */
data class TurnModel(
    @zt7("deviceId") var deviceId: String,
    @zt7("pushToken") var pushToken: String,
    @zt7("mobileId") var mobileId: String
):Serializable
