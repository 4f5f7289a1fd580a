/*
 * Carries the refresh token, client id and device id sent for a token refresh.
 */
package com.syverio.appcompania.models.securityrepository

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Both kotlinx.serialization and Gson can encode it, with the same camelCase keys.
 */
@kotlinx.serialization.Serializable
class RefreshAppTokensParameters(
    @SerializedName(value = "refreshToken")
    val refreshToken: String,
    @SerializedName(value = "clientId")
    val clientId: String,
    @SerializedName(value = "deviceId")
    val deviceId: String
) : Serializable
