/*
 * Builds the navigation actions that leave the wallet home. Destinations without arguments use
 * ActionOnlyNavDirections; those with one argument use the private Action, which pairs the action
 * id with a bundle holding that argument under the key the destination reads.
 */
package unnamed

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.syverio.appcompania.R
import com.syverio.appcompania.models.wallet.CashoutType
import com.syverio.appcompania.models.wallet.WalletTextButtonSendMoneyModel

/** Where the wallet's home leads: its options, with the arguments their screens read. */
object WalletLobbyFragmentDirections {

    /**
     * Returns the same bundle on every read, built once when the directions object is made.
     */
    private class Action(private val id: Int, private val args: Bundle) : NavDirections {
        override val actionId: Int get() = id
        override val arguments: Bundle get() = args
    }

    fun actionWalletLobbyFragmentToWalletQrPaymentNavigation(): NavDirections =
        ActionOnlyNavDirections(R.id.action_walletLobbyFragment_to_walletQrPaymentNavigation)

    /**
     * The cash-out type goes in as a Serializable under "type", so the same screen serves cash-out
     * and payment code.
     */
    fun actionWalletLobbyFragmentToWalletCashoutFragment(type: CashoutType): NavDirections =
        Action(R.id.action_walletLobbyFragment_to_walletCashoutFragment, Bundle().apply { putSerializable("type", type) })

    /**
     * The send-money model is put whole as a Serializable under "model".
     */
    fun actionWalletLobbyFragmentToWalletSendMoneyFragment(model: WalletTextButtonSendMoneyModel): NavDirections =
        Action(R.id.action_walletLobbyFragment_to_walletSendMoneyFragment, Bundle().apply { putSerializable("model", model) })

    fun actionWalletLobbyFragmentToWalletTransferFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_walletLobbyFragment_to_walletTransferFragment)

    fun actionWalletLobbyFragmentToWalletMovementsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_walletLobbyFragment_to_walletMovementsFragment)

    fun actionWalletLobbyFragmentToWalletStartFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_walletLobbyFragment_to_walletStartFragment)

    fun actionWalletLobbyFragmentToWalletHelpFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_walletLobbyFragment_to_walletHelpFragment)

    /**
     * A null navigateBackTo is still stored under its key, as a null string.
     */
    fun actionWalletLobbyFragmentToWalletReloadBalanceFragment(navigateBackTo: String?): NavDirections =
        Action(R.id.action_walletLobbyFragment_to_walletReloadBalanceFragment, Bundle().apply { putString("navigateBackTo", navigateBackTo) })
}
