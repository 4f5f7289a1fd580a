/*
 * Describes one tab's contents. Every field has a default, so a tab can be built without
 * arguments: lists start empty rather than null, visible is false and position is 1000.
 */
package com.syverio.appcompania.models.fashion

data class FashionParametrizationTabs(
    val visible: Boolean = false,
    val name: String = "",
    val position: Int = 1000,
    val category: String = "",
    var banners: List<FashionParametrizationBanners> = listOf(),
    var categories: List<FashionParametrizationCategories> = listOf(),
    var recommendedProducts: List<FashionParametrizationRecommendedProducts> = listOf(),
    var ourBrands: List<FashionParametrizationOurBrands> = listOf(),
    var alliedBrands: List<FashionParametrizationAlliedBrands> = listOf()
)
