/*
 * Serializable section entry pairing an id and name, both defaulting to empty, with optional
 * nested data.
 */
package com.syverio.appcompania.landing.models

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class CMSSectionModel(
    @SerialName("id") val id: String = "",
    @SerialName("name") val name: String = "",
    @SerialName("data") val data: CMSDataModel? = null,
)
