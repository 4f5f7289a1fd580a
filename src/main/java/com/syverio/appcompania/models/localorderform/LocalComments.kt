/*
 * Ties a comments string to an item id; neither Gson-mapped string is nullable.
 */
package com.syverio.appcompania.models.localorderform

import com.google.gson.annotations.SerializedName

data class LocalComments(

    @SerializedName("itemId")
    var itemId:String,

    @SerializedName("comments")
    var comments:String

)
