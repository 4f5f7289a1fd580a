/*
 * Carries shipping details for Gson: a flag plus two nullable addresses, one read from the key
 * addresse and one an AddressChooseBuyAndPickUpLocal.
 */
package com.syverio.appcompania.models.localorderform

import com.syverio.appcompania.models.deliverymethods.AddressChooseBuyAndPickUpLocal
import com.google.gson.annotations.SerializedName
import unnamed.Address

/**
 * The flag is val while both addresses are var and can be replaced.
 */
data class ShippingData(

    @SerializedName("clearAddressIfPostalCodeNotFound")
    val clearAddressIfPostalCodeNotFound: Boolean?,

    @SerializedName("addresse")
    var addresse: Address?,

    @SerializedName("addressChooseBuyAndPickUpLocal")
    var addressChooseBuyAndPickUpLocal: AddressChooseBuyAndPickUpLocal?

)
