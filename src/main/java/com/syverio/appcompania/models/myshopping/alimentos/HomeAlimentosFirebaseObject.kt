/*
 * Bundles banner and hall lists, three flags, two optional carousels, Highlight entries and an
 * optional Forgotten into one Serializable object.
 */
package com.syverio.appcompania.models.myshopping.alimentos

import com.syverio.appcompania.models.home.BannerItemMyShoppingAlimentos
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

data class HomeAlimentosFirebaseObject(
    @SerializedName("banners") val bannersList: ArrayList<BannerItemMyShoppingAlimentos>,
    val halls: ArrayList<Hall>,
    @SerializedName("mydiscount") val isMyDiscountEnable: Boolean = false,
    val lastOrder: Boolean = false,
    val findBalance: Boolean = false,
    @SerializedName("carousel1") val carouselRecomendados : Carousel? = null,
    @SerializedName("carousel2") val carouselOfertas : Carousel? = null,
    @SerializedName("highlight") val destacados : ArrayList<Highlight> = arrayListOf(),
    @SerializedName("forgotten") val forgotten : Forgotten? = null
): Serializable
