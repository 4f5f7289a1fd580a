/*
 * Shows the wallet home's options as rows and routes a tap by the option's type. submitList
 * replaces the whole list, wraps each item with its position, publishes the wrapped list through
 * items and redraws every row. onBindViewHolder fills the title and icon and sets the click. open
 * then starts an activity, a dial intent or a navigation, and for screen options directions maps
 * the route text to a destination.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavDirections
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syverio.appcompania.R
import com.syverio.appcompania.models.wallet.CashoutType
import com.syverio.appcompania.models.wallet.WalletCommonItem
import com.syverio.appcompania.models.wallet.WalletCommonItem.WalletCommonItemType
import com.syverio.appcompania.views.common.activities.GenericWebViewActivity
import com.syverio.appcompania.views.wallet.fragment.lobby.UIWalletOption

/**
 * The wallet home's options. A tap opens what the option says by its type: a screen of the
 * wallet (its route is the redirect name of that screen, as the lobby's wallet redirects name
 * them), a web page, a phone to call, or the help center.
 */
class WalletAdapter : RecyclerView.Adapter<WalletAdapter.OptionHolder>() {

    /** The options shown (null while the home is paused). */
    val items = MutableLiveData<List<UIWalletOption?>?>()

    /**
     * The rows currently drawn; getItemCount and binding read only this, not items.
     */
    private var options: List<UIWalletOption> = emptyList()

    fun submitList(list: List<WalletCommonItem>?) {
        // A null list is treated as empty, and each option keeps its position, so [a, b] becomes
        // options with indexes 0 and 1.
        options = list.orEmpty().mapIndexed { index, item -> UIWalletOption(item, index) }
        items.value = options
        // Every row is rebound, since the old and new lists are not compared.
        notifyDataSetChanged()
    }

    class OptionHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.optionIcon)
        val title: TextView = view.findViewById(R.id.optionTitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        OptionHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_wallet_option, parent, false))

    override fun getItemCount(): Int = options.size

    override fun onBindViewHolder(holder: OptionHolder, position: Int) {
        val item = options[position].item
        holder.title.text = item.title
        // Clearing matters because holders are recycled: without it, a row with no icon would keep
        // the image loaded for an earlier option.
        if (!item.icon.isNullOrEmpty()) Glide.with(holder.icon).load(item.icon).into(holder.icon)
        else Glide.with(holder.icon).clear(holder.icon)
        // The listener captures this bind's item, and a rebind of the recycled holder replaces it.
        holder.itemView.setOnClickListener { open(it, item) }
    }

    private fun open(view: View, item: WalletCommonItem) {
        val context = view.context
        when (item.type) {
            WalletCommonItemType.WEBVIEW.getCode() ->
                context.startActivity(GenericWebViewActivity.create(item.title.orEmpty(), item.uri.orEmpty(), context))
            WalletCommonItemType.PHONE.getCode() ->
                context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel: ${item.uri}")))
            // A screen option whose route matches no known name gets null, and the tap does
            // nothing; any type other than the three listed opens help.
            WalletCommonItemType.FRAG.getCode() -> directions(view, item)?.let { view.findNavController().navigate(it) }
            else -> view.findNavController().navigate(WalletLobbyFragmentDirections.actionWalletLobbyFragmentToWalletHelpFragment())
        }
    }

    /** The wallet screen an option's route names. */
    private fun directions(view: View, item: WalletCommonItem): NavDirections? {
        val res = view.resources
        // Routes are compared with string resource texts in order, and the first equal one wins;
        // for example, a route equal to the pay-code text opens the cash-out screen with
        // PAYMENT_CODE.
        return when (item.route) {
            res.getString(R.string.functionality_wallet_help) -> WalletLobbyFragmentDirections.actionWalletLobbyFragmentToWalletHelpFragment()
            res.getString(R.string.functionality_wallet_transactions) -> WalletLobbyFragmentDirections.actionWalletLobbyFragmentToWalletMovementsFragment()
            res.getString(R.string.functionality_wallet_with_draw) -> WalletLobbyFragmentDirections.actionWalletLobbyFragmentToWalletCashoutFragment(CashoutType.CASHOUT)
            res.getString(R.string.functionality_wallet_pay_code) -> WalletLobbyFragmentDirections.actionWalletLobbyFragmentToWalletCashoutFragment(CashoutType.PAYMENT_CODE)
            // The option's uri travels as the reload screen's navigateBackTo argument.
            res.getString(R.string.functionality_wallet_reload) -> WalletLobbyFragmentDirections.actionWalletLobbyFragmentToWalletReloadBalanceFragment(item.uri)
            res.getString(R.string.functionality_wallet_qr) -> WalletLobbyFragmentDirections.actionWalletLobbyFragmentToWalletQrPaymentNavigation()
            else -> null
        }
    }
}
