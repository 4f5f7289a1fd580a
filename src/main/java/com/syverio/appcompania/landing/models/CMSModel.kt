package com.syverio.appcompania.landing.models

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/** A CMS page as the CMS service returns it: its sections (sliders, grids, ribbons…) in order. */
@Serializable
@Keep
data class CMSModel(
    val id: String? = null,
    val name: String? = null,
    val sections: List<CMSSectionModel> = emptyList()
)
