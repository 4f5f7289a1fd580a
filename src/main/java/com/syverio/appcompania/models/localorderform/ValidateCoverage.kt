/*
 * Holds a coverage check reply that Gson maps from the datetime and hasCoverage keys, both
 * nullable.
 */
package com.syverio.appcompania.models.localorderform

import com.google.gson.annotations.SerializedName

data class ValidateCoverage(

    @SerializedName("datetime")
    var datetime: String?,
    @SerializedName("hasCoverage")
    var hasCoverage: Boolean?

)
