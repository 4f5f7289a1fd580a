/*
 * Aggregates one order form for Gson: an Items add/remove pair, nullable profile, shipping, custom
 * and coverage parts, plus a total quantity, form id, sales channel and coverage flag.
 */
package com.syverio.appcompania.models.localorderform

import unnamed.UserProfile
import com.google.gson.annotations.SerializedName

/**
 * clientProfileData is typed as UserProfile rather than ClientProfileData, so its JSON maps
 * straight onto profile fields with no nested profile key.
 */
data class LocalOrderForm(


    @SerializedName("items")
    var items: Items,

    @SerializedName("clientProfileData")
    var clientProfileData: UserProfile?,

    @SerializedName("shippingData")
    var shippingData: ShippingData?,

    @SerializedName("customData")
    var customData: CustomData?,

    @SerializedName("validateCoverage")
    var validateCoverage: ValidateCoverage?,

    @SerializedName("totalQuantityItems")
    var totalQuantityItems:Int,

    @SerializedName("orderFormId")
    var orderFormId:String,

    @SerializedName("salesChannel")
    var salesChannel:Int,

    @SerializedName("hasCoverage")
    var hasCoverage:Boolean





)
