/*
 * Holds one banner's id, text, image, redirect data and visibility. Every property has a default,
 * so Gson leaves any missing key at its default: null, or true for visible.
 */
package com.syverio.appcompania.models.fashion

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FashionBannerItem(
    @SerializedName("bannerId") var bannerId: String? = null,
    @SerializedName("text") var text: String? = null,
    @SerializedName("image") var image: String? = null,
    @SerializedName("redirect") var redirect: FashionRedirectData? = null,
    @SerializedName("visible") var visible: Boolean = true
) : Serializable
