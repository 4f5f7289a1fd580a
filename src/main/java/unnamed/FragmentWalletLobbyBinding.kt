/*
 * Inflates the wallet home, holds its views and fills the balance card from WalletLobbyViewModel's
 * walletQueryResult and lastConnection, which the observe lambdas read through viewModel. The
 * nested Content looks up the card's views inside the content view. render writes the balance only
 * when it is known and the switch is on, and it always rewrites the last-connection line.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.wallet.WalletLobbyViewModel

/**
 * Binding of fragment_wallet_lobby, the wallet's home: the balance card (content), the options,
 * and the pay-at-the-register card. The view model's wallet shows its balance (while the wallet's
 * switch is on) and its last connection.
 */
class FragmentWalletLobbyBinding private constructor(root: View) : ViewModelBinding(null, root) {

    /** The balance card: the wallet's switch, the balance (or its masked card) and its buttons. */
    class Content(root: View) {
        val toggle: SwitchCompat = root.findViewById(R.id.toggle)
        val balanceGroup: View = root.findViewById(R.id.balanceGroup)
        val balanceText: TextView = root.findViewById(R.id.balanceText)
        val lastConnectionText: TextView = root.findViewById(R.id.lastConnectionText)
        val maskedBalanceView: View = root.findViewById(R.id.maskedBalanceView)
        val sendMoneyButton: Button = root.findViewById(R.id.sendMoneyButton)
        val payQrButton: Button = root.findViewById(R.id.payQrButton)
        val historyButton: Button = root.findViewById(R.id.historyButton)
    }

    /**
     * Content searches only under the content view, so these ids are resolved within the balance
     * card.
     */
    val content = Content(root.findViewById(R.id.content))
    val moreButton: Button = root.findViewById(R.id.moreButton)
    val optionsList: RecyclerView = root.findViewById(R.id.optionsList)
    val cashRegisterCard: CardView = root.findViewById(R.id.cashRegisterCard)
    val cashRegisterImage: ImageView = root.findViewById(R.id.cashRegisterImage)

    var viewModel: WalletLobbyViewModel? = null
        set(value) { field = value; bindViewModel() }

    init {
        observe { viewModel?.walletQueryResult }
        observe { viewModel?.lastConnection }
    }

    override fun render() {
        val model = viewModel ?: return
        val context = root.context
        val balance = model.walletQueryResult.value?.data?.availableBalance
        // Both conditions must hold. With no balance yet, or the switch off, the balance text and
        // both visibilities stay as they were. For example, availableBalance "15000" with the
        // switch on gives "$ " followed by CurrencyUtils' formatting of "15000", shows
        // balanceGroup and hides the masked view.
        if (balance != null && content.toggle.isChecked) {
            content.balanceText.text = "$ " + CurrencyUtils.getFormattedAmount(balance)
            content.balanceGroup.visibility = View.VISIBLE
            content.maskedBalanceView.visibility = View.GONE
        }
        // The last connection's date and hour fill the string's two slots; with no value the line
        // is empty.
        content.lastConnectionText.text = model.lastConnection.value
            ?.let { context.getString(R.string.text_wallet_lobby_last_connection, it.date, it.hour) }.orEmpty()
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentWalletLobbyBinding(inflater.inflate(R.layout.fragment_wallet_lobby, parent, attachToParent))
    }
}
