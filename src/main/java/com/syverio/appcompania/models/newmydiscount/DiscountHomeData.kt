package com.syverio.appcompania.models.newmydiscount

import java.io.Serializable
import unnamed.zt7

/**
 * Every property has a default, so a no-argument constructor exists. Lists start empty and
 * currentAddress starts as a new DiscountAddress, yet it and discountParameterization can still
 * hold null.
 */
data class DiscountHomeData(
    @zt7("categoryTitle") var categoryTitle: String = "",
    @zt7("categoryId") var categoryId: String = "",
    @zt7("categoryIcon") var categoryIcon: String = "",
    @zt7("department") var department: String = "",
    @zt7("currentAddress") var currentAddress: DiscountAddress? = DiscountAddress(),
    @zt7("keyword") var keyword: String = "",
    @zt7("isAlternativeHeader") var isAlternativeHeader: Boolean = false,
    @zt7("showTooltip") var showTooltip: Boolean = false,
    @zt7("counterCart") var counterCart: Int = 0,
    @zt7("counterActivatedCupons") var counterActivatedCupons: Int = 0,
    @zt7("discountParameterization") var discountParameterization: DiscountParameterization? = null,
    @zt7("categoriesList") var categoriesList: List<DiscountDepartment> = arrayListOf(),
    @zt7("discountList") var discountList: List<DiscountModel> = arrayListOf(),
    @zt7("type") var type: Int = 13
) : Serializable
