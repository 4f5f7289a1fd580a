package com.syverio.appcompania.models.newmydiscount

import java.io.Serializable
import com.google.gson.annotations.SerializedName

/**
 * Discuento Plus.
 *
 * @property pluNumber plu del producto.
 * @property brand name of brand.
 */
data class DiscountPlusModel(
    @SerializedName("pluNumber") val pluNumber: String = "",
    @SerializedName("couponDescription") val couponDescription: String = "",
    @SerializedName("couponProfit") val couponProfit: String = "",
    @SerializedName("brand") val brand: String = "",
    @SerializedName("pluUrl") val pluUrl: String = "",
    @SerializedName("depto") val depto: String = "",
    @SerializedName("category") val category: String = "",
    @SerializedName("status") val status: Int? = null
): Serializable
