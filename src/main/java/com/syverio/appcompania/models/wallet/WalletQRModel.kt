/*
 * Serializable, mutable pair of title and message strings, both defaulting to empty.
 */
package com.syverio.appcompania.models.wallet

import java.io.Serializable

data class WalletQRModel(
    var title: String? = "",
    var message: String? = ""
): Serializable {
    override fun toString(): String {
        return "WalletQRModel(title=$title, message=$message)"
    }
}
