/*
 * Carries one discount action through Gson and Serializable, pairing an item's plu, code and
 * coupon id with parent counterparts, plus display text, a see-more action and grouping flags.
 */
package com.syverio.appcompania.models.newmydiscount

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every property is a var with a default, so a no-argument instance exists; actionType starts at
 * 4, both codes start null, and dhCouponId is read from the JSON key dhCuponId.
 */
data class DiscountAdpaterAction(
    @SerializedName("plu") var plu:String = "",
    @SerializedName("code") var code:Int? = null,
    @SerializedName("isGrouped") var isGrouped:Boolean = false,
    @SerializedName("dhCuponId") var dhCouponId:String = "",
    @SerializedName("textAction") var textAction:String = "",
    @SerializedName("seeMoreAction") var seeMoreAction:DiscountSeeMore = DiscountSeeMore(),
    @SerializedName("actionType") var actionType:Int = 4,
    @SerializedName("isBehavesAsDirect") var isBehavesAsDirect:Boolean = false,
    @SerializedName("isPartiallyGrouped") var isPartiallyGrouped:Boolean = false,
    @SerializedName("parentPlu") var parentPlu:String = "",
    @SerializedName("parentCode") var parentCode:Int? = null,
    @SerializedName("parentdhCuponId") var parentdhCuponId:String = "",
    @SerializedName("viewType") var viewType:String  = "",
):Serializable
