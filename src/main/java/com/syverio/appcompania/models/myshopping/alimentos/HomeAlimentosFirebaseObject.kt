package com.syverio.appcompania.models.myshopping.alimentos

import com.syverio.appcompania.models.home.BannerItemMyShoppingAlimentos
import unnamed.zt7
import java.io.Serializable
import java.util.ArrayList

/**
 * Only bannersList and halls lack defaults, so both must always be supplied; every other property
 * falls back to false, null or an empty list.
 */
data class HomeAlimentosFirebaseObject(
    @zt7("banners") val bannersList: ArrayList<BannerItemMyShoppingAlimentos>,
    val halls: ArrayList<Hall>,
    @zt7("mydiscount") val isMyDiscountEnable: Boolean = false,
    val lastOrder: Boolean = false,
    val findBalance: Boolean = false,
    @zt7("carousel1") val carouselRecomendados : Carousel? = null,
    @zt7("carousel2") val carouselOfertas : Carousel? = null,
    @zt7("highlight") val destacados : ArrayList<Highlight> = arrayListOf(),
    @zt7("forgotten") val forgotten : Forgotten? = null
): Serializable
