package com.syverio.appcompania.models.fashion

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A brand of the "our brands" carousel; tapped, it opens the brand's home (its banners,
 * categories and recommended products), so it travels as a navigation argument.
 */
@Parcelize
data class FashionParametrizationOurBrands(
    val visible: Boolean? = null,
    val name: String? = null,
    val position: Int? = null,
    val image: String? = null,
    var banners: List<FashionParametrizationBanners> = listOf(),
    var categories: List<FashionParametrizationCategories> = listOf(),
    var recommendedProducts: List<FashionParametrizationRecommendedProducts>? = listOf()
) : Parcelable
