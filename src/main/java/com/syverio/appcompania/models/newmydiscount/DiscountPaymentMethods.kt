/*
 * Pairs a payment method name with a selected flag, which defaults to false; Serializable allows
 * Java serialization.
 */
package com.syverio.appcompania.models.newmydiscount

import java.io.Serializable
import com.google.gson.annotations.SerializedName

data class DiscountPaymentMethods(
    @SerializedName("isSelected")
    var isSelected: Boolean = false,
    @SerializedName("paymentMethodName")
    var paymentMethodName: String?
) : Serializable
