/*
 * Holds serializable lobby settings for a frequent-products section: whether it shows, its title,
 * hex colors and a string list.
 */
package com.syverio.appcompania.models.lobby

import java.util.ArrayList

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding accepts input missing any field; title and both colors
 * may also be null.
 */
@Serializable
data class SectionFrequentProducts(
    val visible: Boolean = false,
    val title: String? = "",
    val backgroundColor: String? = "#FFFFFF",
    val textColor: String? = "#231F20",
    val frecuentProductsBack: ArrayList<String> = arrayListOf()
)
