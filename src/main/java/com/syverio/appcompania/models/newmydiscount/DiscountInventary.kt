package com.syverio.appcompania.models.newmydiscount

import java.io.Serializable
import unnamed.zt7

/**
 * Every property is nullable even where its default is not, so readers must handle null. Only
 * sellerId defaults to null.
 */
data class DiscountInventary(
    @zt7("plu")
    var plu: String? = "",
    @zt7("allowAddCart")
    var allowAddCart: Boolean? = false,
    @zt7("sellerId")
    var sellerId: Int? = null,
    @zt7("isRequiredCoverageAndAvailability")
    var isRequiredCoverageAndAvailability: Boolean? = false,
    @zt7("availableQuantity")
    val availableQuantity: Int? = 0,
    @zt7("categories")
    val categories: List<String>? = emptyList(),
    @zt7("lastUpdate")
    val lastUpdate: String? = ""
) : Serializable {
    /** isRequiredCoverageAndAvailability under the name the coupon code sets it by. */
    var requiredCoverageAndAvailability: Boolean?
        @JvmName("readRequiredCoverageAndAvailability") get() = isRequiredCoverageAndAvailability
        @JvmName("assignRequiredCoverageAndAvailability") set(value) {
            isRequiredCoverageAndAvailability = value
        }
}
