/*
 * Describes an editable address mapped by Gson from same-named JSON keys, adding an id, a
 * reference and an addressName. It is Serializable for Java serialization.
 */
package com.syverio.appcompania.models.deliverymethods

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * Every property is mutable and nullable, but only addressName defaults to null, so callers must
 * pass the other thirteen. Its key is the singular geoCoordinate, unlike geoCoordinates in
 * AddressChooseBuyAndPickUpLocal.
 */
data class AddressModel(
    @SerializedName("addressName") var addressName: String? = null,
    @SerializedName("addressType") var addressType: String?,
    @SerializedName("city") var city: String?,
    @SerializedName("postalCode") var postalCode: String?,
    @SerializedName("country") var country: String?,
    @SerializedName("geoCoordinate") var geoCoordinate: List<Double>?,
    @SerializedName("neighborhood") var neighborhood: String?,
    @SerializedName("state") var state: String?,
    @SerializedName("number") var number: String?,
    @SerializedName("street") var street: String?,
    @SerializedName("receiverName") var receiverName: String?,
    @SerializedName("reference") var reference: String?,
    @SerializedName("complement") var complement: String?,
    @SerializedName("id") var id: String?
    ) : Serializable
