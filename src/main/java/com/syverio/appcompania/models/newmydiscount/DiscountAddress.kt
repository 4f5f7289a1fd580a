/*
 * Holds an address id and name, read from same-named JSON keys.
 */
package com.syverio.appcompania.models.newmydiscount

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so a no-arg constructor exists and missing keys leave empty
 * strings.
 */
data class DiscountAddress constructor(
    @SerializedName("addressId")
    var addressId : String = "",
    @SerializedName("addressName")
    var addressName : String = "",
): Serializable
