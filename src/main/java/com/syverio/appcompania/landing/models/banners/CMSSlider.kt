/*
 * Serializable slider item: redirect has no default, while a missing imageSrc decodes as an empty
 * string.
 */
package com.syverio.appcompania.landing.models.banners

import androidx.annotation.Keep
import com.syverio.appcompania.landing.models.CMSRedirect
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class CMSSlider(
    val redirect: CMSRedirect?,
    val imageSrc: String? = ""
)
