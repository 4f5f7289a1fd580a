/*
 * Serializable pairing of a referral code string, empty by default, with an optional
 * WalletReferredCodeButtonTag.
 */
package com.syverio.appcompania.models.wallet

import java.io.Serializable

data class WalletReferredCode(
    val tag: WalletReferredCodeButtonTag?,
    val code: String = ""
) : Serializable {
    override fun toString(): String {
        return "WalletReferredCode(tag=$tag, code=$code)"
    }
}
