/*
 * Two states for whether the wallet amount is shown or failed with an error.
 */
package com.syverio.appcompania.models.wallet

enum class WalletAmountStatus {
    SHOW_AMOUNT,
    SHOW_AMOUNT_ERROR
}
