/*
 * Mutable onboarding entry pairing optional text with an optional drawable icon; unlike its
 * neighbours it is not Serializable.
 */
package com.syverio.appcompania.models.wallet

import android.graphics.drawable.Drawable

data class WalletOnBoarding(
    var text: String? = "",
    var icon: Drawable? = null
) {
    override fun toString(): String {
        return "WalletOnBoarding(text=$text, icon=$icon)"
    }
}
