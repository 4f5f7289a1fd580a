package com.syverio.appcompania.models.authentication

import java.io.Serializable
import unnamed.zt7

/**
 * Every field is non-null, so all must be present when constructed.
 */
data class AuthModel (
    @zt7("authStatus") val authStatus : String,
    @zt7("authCookie") val authCookie : AuthCookieModel,
    @zt7("expiresIn") val expiresIn : Long,
    @zt7("userId") val userId : String,
    @zt7("cookie") val cookie : String
): Serializable
