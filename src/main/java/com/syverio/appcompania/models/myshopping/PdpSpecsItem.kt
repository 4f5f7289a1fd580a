/*
 * Pairs a spec name with its description. Both are nullable and mapped by Gson from JSON keys of
 * the same names.
 */
package com.syverio.appcompania.models.myshopping

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PdpSpecsItem (
        @SerializedName("specName") var specName: String?,
        @SerializedName("specDescription") var specDescription: String?,
): Serializable
