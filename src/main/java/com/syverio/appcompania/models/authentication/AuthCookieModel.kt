package com.syverio.appcompania.models.authentication

import java.io.Serializable
import unnamed.zt7

/**
 * One cookie's name and value; compared by value, Java-serializable.
 */
data class AuthCookieModel (
    @zt7("name") val name : String,
    @zt7("value") val value : String
): Serializable
