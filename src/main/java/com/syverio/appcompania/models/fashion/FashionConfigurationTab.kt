/*
 * Groups brand and banner lists under an integer tab id; only idTab must be supplied.
 */
package com.syverio.appcompania.models.fashion

import java.util.ArrayList

data class FashionConfigurationTab(
    var idTab: Int,
    var ourBrands: ArrayList<FashionBrand>? = null,
    var alliedBrands: ArrayList<FashionBrand>? = null,
    var banners: ArrayList<FashionBannerItem>? = null
)
