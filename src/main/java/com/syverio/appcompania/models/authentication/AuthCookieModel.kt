/*
 * Holds one cookie as a name and value pair, which Gson reads from JSON.
 */
package com.syverio.appcompania.models.authentication

import java.io.Serializable
import com.google.gson.annotations.SerializedName

data class AuthCookieModel (
    @SerializedName("name") val name : String,
    @SerializedName("value") val value : String
): Serializable
