/*
 * Holds the lobby configuration as one serializable value: a notification flag, a services bar,
 * main halls and the category, department, banner and product sections.
 */
package com.syverio.appcompania.models.lobby

import kotlinx.serialization.Serializable

/**
 * When decoding, the first five properties must be present, while the five nullable ones default
 * to null if missing; the four block and banner lists are var and can be replaced after decoding.
 */
@Serializable
data class LobbyParametrization(
    val notification: Boolean,
    val servicesBar: LobbyServicesBar,
    val mainHalls: LobbyMainHalls,
    var categoryBlocks: List<LobbyCategories>,
    var departmentBlocks: List<LobbyDepartments>,
    var departmentBeforeBlocks: List<LobbyDepartments>? = null,
    var sectionBannersWorld: LobbySectionBannersWorld? = null,
    var bannersWorld: List<LobbyBannerWorld>? = null,
    val segmentWow: SegmentWow? = null,
    val sectionFrequentProducts: SectionFrequentProducts? = null
){}
