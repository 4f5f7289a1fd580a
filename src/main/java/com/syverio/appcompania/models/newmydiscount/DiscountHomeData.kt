/*
 * Holds the data for a discount home view as one Gson-mapped, Serializable object: header values
 * such as category, address and search keyword, the header and tooltip flags, the cart and
 * activated-coupon counters, and the department and discount lists.
 */
package com.syverio.appcompania.models.newmydiscount

import java.io.Serializable
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor; a field
 * missing from the JSON then keeps its default, for example type stays 13 and both lists stay
 * empty.
 */
data class DiscountHomeData(
    @SerializedName("categoryTitle") var categoryTitle: String = "",
    @SerializedName("categoryId") var categoryId: String = "",
    @SerializedName("categoryIcon") var categoryIcon: String = "",
    @SerializedName("department") var department: String = "",
    @SerializedName("currentAddress") var currentAddress: DiscountAddress? = DiscountAddress(),
    @SerializedName("keyword") var keyword: String = "",
    @SerializedName("isAlternativeHeader") var isAlternativeHeader: Boolean = false,
    @SerializedName("showTooltip") var showTooltip: Boolean = false,
    @SerializedName("counterCart") var counterCart: Int = 0,
    @SerializedName("counterActivatedCupons") var counterActivatedCupons: Int = 0,
    @SerializedName("discountParameterization") var discountParameterization: DiscountParameterization? = null,
    @SerializedName("categoriesList") var categoriesList: List<DiscountDepartment> = arrayListOf(),
    @SerializedName("discountList") var discountList: List<DiscountModel> = arrayListOf(),
    @SerializedName("type") var type: Int = 13
) : Serializable
