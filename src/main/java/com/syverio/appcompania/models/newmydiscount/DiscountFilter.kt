/*
 * Carries the chosen sort order, categories and two card filters as a Serializable Gson model. By
 * default the order is 1 and no filter is set.
 */
package com.syverio.appcompania.models.newmydiscount

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DiscountFilter(
    @SerializedName("orderBy")
    var orderBy: Int = 1,
    @SerializedName("categoriesList")
    var categoriesList: List<DiscountCategory> = listOf(),
    @SerializedName("filterPuntosColombia")
    var filterPuntosColombia: Boolean = false,
    @SerializedName("filterOwnCard")
    var filterOwnCard: Boolean = false
): Serializable
