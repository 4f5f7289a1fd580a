/*
 * Groups OrderItems into two lists under the JSON keys add and remove; both properties are var, so
 * callers can swap in new lists.
 */
package com.syverio.appcompania.models.localorderform

import com.syverio.appcompania.models.myshopping.OrderItems
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class Items (

    @SerializedName("add")
    var add: ArrayList<OrderItems>,

    @SerializedName("remove")
    var remove:ArrayList<OrderItems>

)
