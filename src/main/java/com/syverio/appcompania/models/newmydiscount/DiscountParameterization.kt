/*
 * Turns the discount screen's JSON configuration into one object made of nested sections and a
 * check-price flag, and supplies a default recommend header cell.
 */
package com.syverio.appcompania.models.newmydiscount

import com.google.gson.Gson

data class DiscountParameterization(
    val recommendCarrousel: RecommendCarrousel,
    val headerRecommended: HeaderRecommended,
    val seeMoreCell: SeeMoreCell,
    val departments: List<Department>,
    val categories: List<Category>,
    val recommendHeaderCell: RecommendHeaderCell,
    val bundledCoupons: BundledCoupons,
    val general: General,
    val showCheckPrice: Boolean
){
    companion object {
        fun fromJson(json: String): DiscountParameterization {
            // Gson fills fields by reflection, so keys missing from the JSON leave these non-null
            // properties null despite their types.
            return Gson().fromJson(json, DiscountParameterization::class.java)
        }

        /**
         * Builds a new cell on each call, with both flags false and an empty string.
         */
        fun getDefaultRecommendHeaderCell(): RecommendHeaderCell{
            return RecommendHeaderCell(
                false,
                false,
                ""
            )
        }
    }
}
