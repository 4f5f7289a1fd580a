/*
 * Gives the top-up screen's one action, to the cash top-up, as NavDirections with no arguments.
 */
package com.syverio.appcompania.views.wallet.fragment.top_up_balance

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/** Where the top-up screen goes: the cash top-up. */
object WalletTopUpBalanceFragmentDirections {
    /**
     * No Bundle is attached to this action.
     */
    fun actionWalletTopUpBalanceFragmentToWalletTopUpBalanceCashFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_walletTopUpBalanceFragment_to_walletTopUpBalanceCashFragment)
}
