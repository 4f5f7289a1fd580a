/*
 * Holds one brand entry read through Gson, which maps the ownerBrand JSON keys onto differently
 * named Kotlin properties.
 */
package com.syverio.appcompania.models.fashion

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FashionOurBrandItem  (
    @SerializedName("ownerBrandId" ) var ourBrandId     : String?  = null,
    @SerializedName("ownerBrandName") var ourBrandName  : String?  = null,
    @SerializedName("ownerBrandOrder") var ourBrandOrder  : Long?    = 0L,
    @SerializedName("ownerBrandImage") var ourBrandImage : String?  = null,
    @SerializedName("ownerBrandHidden") var ourBrandHidden : Boolean? = true
):Serializable
