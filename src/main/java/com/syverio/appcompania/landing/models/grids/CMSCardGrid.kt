/*
 * Serializable card-grid item: redirect has no default, while a missing imageSrc or titleCard
 * decodes as an empty string.
 */
package com.syverio.appcompania.landing.models.grids

import androidx.annotation.Keep
import com.syverio.appcompania.landing.models.CMSRedirect
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class CMSCardGrid(
    val redirect: CMSRedirect?,
    val imageSrc: String? = "",
    val titleCard : String? = ""
)
