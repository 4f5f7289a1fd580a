package com.syverio.appcompania.models.newmydiscount

import java.io.Serializable
import unnamed.zt7

/**
 * Discuento Plus.
 *
 * @property pluNumber plu del producto.
 * @property brand name of brand.
 */
data class DiscountPlusModel(
    @zt7("pluNumber") val pluNumber: String = "",
    @zt7("couponDescription") val couponDescription: String = "",
    @zt7("couponProfit") val couponProfit: String = "",
    @zt7("brand") val brand: String = "",
    @zt7("pluUrl") val pluUrl: String = "",
    @zt7("depto") val depto: String = "",
    @zt7("category") val category: String = "",
    @zt7("status") val status: Int? = null
): Serializable
