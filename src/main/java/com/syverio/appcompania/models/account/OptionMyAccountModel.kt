/*
 * Describes one account option with an image, title, route and web URL, and maps the snake_case
 * url_web key.
 */
package com.syverio.appcompania.models.account

import java.io.Serializable
import com.google.gson.annotations.SerializedName

data class OptionMyAccountModel(
    @SerializedName("image")
    var image: String,
    @SerializedName("title")
    var title: String,
    @SerializedName("route")
    var route: String,
    @SerializedName("url_web")
    var urlWeb: String
) : Serializable
