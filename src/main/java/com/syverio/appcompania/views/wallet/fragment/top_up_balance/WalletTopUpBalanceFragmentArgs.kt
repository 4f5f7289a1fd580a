package com.syverio.appcompania.views.wallet.fragment.top_up_balance

import android.os.Bundle
import androidx.navigation.NavArgs

/** The top-up screen's argument: the web page of the online top-up. */
data class WalletTopUpBalanceFragmentArgs(val navigateBackTo: String?) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply { putString("navigateBackTo", navigateBackTo) }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WalletTopUpBalanceFragmentArgs =
            WalletTopUpBalanceFragmentArgs(bundle.getString("navigateBackTo"))
    }
}
