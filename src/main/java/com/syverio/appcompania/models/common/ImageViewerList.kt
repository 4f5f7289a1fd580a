/*
 * Carries image-viewer items that Gson reads from imageUrlList; the list property can be
 * reassigned.
 */
package com.syverio.appcompania.models.common

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

data class ImageViewerList(
    @SerializedName("imageUrlList")
    var imageUrlList: ArrayList<ImageViewerItem>
) : Serializable
