/*
 * Holds a nullable store and address, a required type string and a coverage flag, which Gson maps
 * to and from the annotated JSON keys.
 */
package com.syverio.appcompania.models.deliverymethods

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import unnamed.Address
import unnamed.StoreLocal

/**
 * Serializable, so it can be passed whole.
 */
data class DeliveryMethodsModelObsolete (
    @SerializedName("store") var store: StoreLocal?,
    @SerializedName("address") var address: Address?,
    @SerializedName("type") var type: String,
    @SerializedName("validateCoverage") var validateCoverage: Boolean
): Serializable
