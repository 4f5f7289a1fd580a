/*
 * Carries an authentication result with a nested cookie, an expiry, a user id and a raw cookie
 * string.
 */
package com.syverio.appcompania.models.authentication

import java.io.Serializable
import com.google.gson.annotations.SerializedName

/**
 * The nested AuthCookieModel is also Serializable, so the whole object can be serialized.
 */
data class AuthModel (
    @SerializedName("authStatus") val authStatus : String,
    @SerializedName("authCookie") val authCookie : AuthCookieModel,
    @SerializedName("expiresIn") val expiresIn : Long,
    @SerializedName("userId") val userId : String,
    @SerializedName("cookie") val cookie : String
): Serializable
