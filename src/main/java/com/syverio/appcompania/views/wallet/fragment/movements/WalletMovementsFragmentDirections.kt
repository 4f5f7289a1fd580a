/*
 * Builds the movements screen's two NavDirections; only the recharge action carries an argument.
 */
package com.syverio.appcompania.views.wallet.fragment.movements

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/** Where the movements screen goes: the top-up (recharge) and the card. */
object WalletMovementsFragmentDirections {
    /**
     * An anonymous NavDirections holds the action id and a Bundle with the given state under the
     * key "state", the name the destination must read it by.
     */
    fun actionNavigationWalletMovementsToWalletRechargeDialog(state: Int): NavDirections = object : NavDirections {
        override val actionId: Int = R.id.action_navigationWalletMovements_to_walletRechargeDialog
        override val arguments: Bundle = Bundle().apply { putInt("state", state) }
    }

    fun actionNavigationWalletMovementsToNavigationWalletMyCardFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigationWalletMovements_to_navigationWalletMyCardFragment)
}
