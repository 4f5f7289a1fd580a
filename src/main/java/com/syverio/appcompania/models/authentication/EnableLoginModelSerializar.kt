/*
 * Holds a banner image and a route string for login, which Gson reads from JSON.
 */
package com.syverio.appcompania.models.authentication

import java.io.Serializable
import com.google.gson.annotations.SerializedName

data class EnableLoginModelSerializar(
    @SerializedName("bannerImage")
    val bannerImage: String,
    @SerializedName("route")
    val route: String
):Serializable
