/*
 * Wraps one image URL, which Gson reads from the imageUrl key.
 */
package com.syverio.appcompania.models.common

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ImageViewerItem(
    @SerializedName("imageUrl")
    val imageUrl: String,
) : Serializable
