/*
 * Holds one legal terms entry, a title and its URL, which Gson reads from JSON.
 */
package com.syverio.appcompania.models.account

import java.io.Serializable
import com.google.gson.annotations.SerializedName

data class LegalTermsModel(
    @SerializedName("title")
    val title: String,
    @SerializedName("url")
    val url: String
) : Serializable
