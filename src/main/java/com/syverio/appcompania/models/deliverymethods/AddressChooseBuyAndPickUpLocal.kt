/*
 * Holds an address read through Gson, where each property maps to the JSON key of the same name.
 * Every field is nullable, so a missing key leaves null rather than failing. Serializable lets
 * whole instances travel through Java serialization.
 */
package com.syverio.appcompania.models.deliverymethods

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * Only dependencyCode and idCity are var, so they alone can be changed after construction.
 * geoCoordinates takes a list of doubles whose length is not checked.
 */
data class AddressChooseBuyAndPickUpLocal(
    @SerializedName("receiverName")
    val receiverName: String?,
    @SerializedName("complement")
    val complement: String?,
    @SerializedName("neighborhood")
    val neighborhood: String?,
    @SerializedName("country")
    val country: String?,
    @SerializedName("state")
    val state: String?,
    @SerializedName("number")
    val number: String?,
    @SerializedName("street")
    val street: String?,
    @SerializedName("geoCoordinates")
    val geoCoordinates: List<Double>?, // Geo coordinates
    @SerializedName("postalCode")
    val postalCode: String?,
    @SerializedName("city")
    val city: String?,
    @SerializedName("addressType")
    val addressType: String?,
    @SerializedName("dependencyCode")
    var dependencyCode: String?,
    @SerializedName("idCity")
    var idCity: Int?

) : Serializable
