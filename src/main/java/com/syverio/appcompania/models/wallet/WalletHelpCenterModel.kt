/*
 * Serializable help-center entry with mutable image, url, order and visibility fields; an unset
 * order is the largest possible Int.
 */
package com.syverio.appcompania.models.wallet

import java.io.Serializable

data class WalletHelpCenterModel(
    var image: String? = "",
    val title: String? = "",
    var url: String? = "",
    var order: Int? = Int.MAX_VALUE,
    var visible: Boolean? = false
): Serializable {
    override fun toString(): String {
        return "WalletHelpCenterModel(image=$image, title=$title, url=$url, order=$order, visible=$visible)"
    }
}
