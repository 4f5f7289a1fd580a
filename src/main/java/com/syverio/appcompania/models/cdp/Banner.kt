package com.syverio.appcompania.models.cdp

import androidx.annotation.Keep
import com.syverio.appcompania.landing.models.CMSRedirect
import kotlinx.serialization.Serializable

/** A CMS banner: its image and where a tap on it leads. */
@Serializable
@Keep
data class Banner(
    val imageSrc: String? = "",
    val redirect: CMSRedirect? = null
)
