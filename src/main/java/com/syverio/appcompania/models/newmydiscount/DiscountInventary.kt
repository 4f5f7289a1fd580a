/*
 * Describes one inventory entry for a discount item, read from JSON by Gson and passable as
 * Serializable; every field is nullable, so a JSON null replaces its default.
 */
package com.syverio.appcompania.models.newmydiscount

import java.io.Serializable
import com.google.gson.annotations.SerializedName

data class DiscountInventary(
    @SerializedName("plu")
    var plu: String? = "",
    @SerializedName("allowAddCart")
    var allowAddCart: Boolean? = false,
    @SerializedName("sellerId")
    var sellerId: Int? = null,
    @SerializedName("isRequiredCoverageAndAvailability")
    var isRequiredCoverageAndAvailability: Boolean? = false,
    @SerializedName("availableQuantity")
    val availableQuantity: Int? = 0,
    @SerializedName("categories")
    val categories: List<String>? = emptyList(),
    @SerializedName("lastUpdate")
    val lastUpdate: String? = ""
) : Serializable {
    /** isRequiredCoverageAndAvailability under the name the coupon code sets it by. */
    var requiredCoverageAndAvailability: Boolean?
        @JvmName("readRequiredCoverageAndAvailability") get() = isRequiredCoverageAndAvailability
        /**
         * Without these names the setter would also compile to setRequiredCoverageAndAvailability,
         * clashing with the setter of isRequiredCoverageAndAvailability.
         */
        @JvmName("assignRequiredCoverageAndAvailability") set(value) {
            // There is no backing field, so the value lives only in the serialized property.
            isRequiredCoverageAndAvailability = value
        }
}
