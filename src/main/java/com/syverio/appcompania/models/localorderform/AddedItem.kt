/*
 * Holds an added entry's id, quantity and seller for Gson; every field is nullable.
 */
package com.syverio.appcompania.models.localorderform

import com.google.gson.annotations.SerializedName

data class AddedItem (

    @SerializedName("id")
    var id: String?,

    @SerializedName("quantity")
    var quantity: Int?,

    @SerializedName("seller")
    var seller:String?

)
