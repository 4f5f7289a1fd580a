/*
 * Groups a name, an image and banners; unlike FashionBannerItem, it is not Serializable.
 */
package com.syverio.appcompania.models.fashion

import java.util.ArrayList

data class FashionBrand(
    var name: String? = null,
    var image: String? = null,
    var banners: ArrayList<FashionBannerItem>? = null
)
