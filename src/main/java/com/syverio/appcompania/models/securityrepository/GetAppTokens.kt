/*
 * Holds app access tokens that Gson maps from snake_case JSON keys: two token-and-expiry pairs, a
 * refresh token and a save time, all Java-serializable.
 */
package com.syverio.appcompania.models.securityrepository

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every property is a var, so callers can replace tokens in place.
 */
class GetAppTokens(
    @SerializedName(value = "iaccess_token")
    var iaccessToken: String,
    @SerializedName(value = "iexpires_in")
    var iexpiresIn: Long,
    @SerializedName(value = "access_token")
    var accessToken: String,
    @SerializedName(value = "refresh_token")
    var refreshToken: String,
    @SerializedName(value = "expires_in")
    var expiresIn: Long,
    @SerializedName(value = "date_save")
    var dateSave: Long
) : Serializable
