/*
 * Describes one wallet menu entry: a drawable icon, a title, an integer destination and an
 * optional destination URI that defaults to empty.
 */
package com.syverio.appcompania.models.wallet

import android.graphics.drawable.Drawable

import java.io.Serializable

data class WalletMenuItem(
    val walletMenuImage: Drawable,
    val walletMenuTitle: String,
    val walletDestination: Int,
    val walletDestinationUri: String? = "",
): Serializable {
    override fun toString(): String {
        return "WalletMenuItem(walletMenuImage=$walletMenuImage, walletMenuTitle=$walletMenuTitle, " +
                "walletDestination=$walletDestination, walletDestinationUri=$walletDestinationUri)"
    }
}
