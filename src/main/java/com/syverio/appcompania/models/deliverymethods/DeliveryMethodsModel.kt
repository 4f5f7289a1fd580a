/*
 * Has the same JSON keys as DeliveryMethodsModelObsolete, but store is an
 * AddressChooseBuyAndPickUpLocal instead of a StoreLocal.
 */
package com.syverio.appcompania.models.deliverymethods

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import unnamed.Address

data class DeliveryMethodsModel (
    @SerializedName("store") var store: AddressChooseBuyAndPickUpLocal?,
    @SerializedName("address") var address: Address?,
    @SerializedName("type") var type: String,
    @SerializedName("validateCoverage") var validateCoverage: Boolean
): Serializable {
    /**
     * These are the expected codes for type, but the class never checks that type holds one of
     * them.
     */
    companion object {
        const val DELIVERY_METHOD_TYPE_DELIVERY = "DO"
        const val DELIVERY_METHOD_TYPE_SHOP = "PE"
    }
}
