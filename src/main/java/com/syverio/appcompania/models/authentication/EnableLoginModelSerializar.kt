package com.syverio.appcompania.models.authentication

import java.io.Serializable
import unnamed.zt7

/**
 * Banner image and route; non-null, compared by value, Java-serializable.
 */
data class EnableLoginModelSerializar(
    @zt7("bannerImage")
    val bannerImage: String,
    @zt7("route")
    val route: String
):Serializable
