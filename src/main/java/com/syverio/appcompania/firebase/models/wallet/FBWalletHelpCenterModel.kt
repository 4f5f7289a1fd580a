/*
 * Describes a help-center entry with image, read-only title, url, order and visibility. It is
 * hidden by default, and its order defaults to Int.MAX_VALUE.
 */
package com.syverio.appcompania.firebase.models.wallet

import java.io.Serializable

data class FBWalletHelpCenterModel(
    var image: String? = "",
    val title: String? = "",
    var url: String? = "",
    var order: Int? = Int.MAX_VALUE,
    var visible: Boolean? = false
): Serializable
