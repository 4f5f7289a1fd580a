package com.syverio.appcompania.views.wallet.fragment.qr

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/** Where the QR payment's receipt leads: back to the wallet's home. */
object WalletQRSuccessfulPaymentFragmentDirections {
    fun actionWalletQRSuccessfulPaymentFragmentToWalletFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_walletQRSuccessfulPaymentFragment_to_walletFragment)
}
