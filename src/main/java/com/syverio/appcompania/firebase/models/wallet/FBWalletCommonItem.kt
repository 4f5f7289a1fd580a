/*
 * Describes a wallet item with image, title, url, route, two flags, a type code and an order. The
 * order defaults to Int.MAX_VALUE, so an item without one sorts last in an ascending sort.
 */
package com.syverio.appcompania.firebase.models.wallet

import java.io.Serializable

data class FBWalletCommonItem(
    var image: String? = "",
    var title: String? = "",
    var url: String? = "",
    var route: String? = "",
    var isSpecialFeature: Boolean? = false,
    var visible: Boolean? = false,
    var order: Int? = Int.MAX_VALUE,
    var type: Int? = 1001
): Serializable
