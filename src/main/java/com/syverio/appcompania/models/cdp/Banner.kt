package com.syverio.appcompania.models.cdp

import com.syverio.appcompania.landing.models.CMSRedirect
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A banner of a CMS section: its image, its analytics name and where a tap leads. */
@Serializable
data class Banner(
    @SerialName("imageSrc") val imageSrc: String? = null,
    @SerialName("name") val name: String? = null,
    @SerialName("redirect") val redirect: CMSRedirect? = null
)
