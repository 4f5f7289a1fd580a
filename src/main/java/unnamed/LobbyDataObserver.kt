package unnamed

import android.view.View
import androidx.lifecycle.Observer
import com.syverio.appcompania.models.lobby.LobbyCategories
import com.syverio.appcompania.models.lobby.LobbyRedirect
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment

/**
 * Observer of lobby data; index tells which: 0 cartResult, 1 plcLogs, 2 showDeliveryMethodsEvent,
 * 3 updateError (discount cart), 4 categories, 5 navigateEvent, 6 addToCartError (discount cart).
 * Values wrapped in Event are taken once.
 */
class LobbyDataObserver(private val fragment: LobbyFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val content = if (value is Event<*>) value.getContentIfNotHandled() else value
        when (index) {
            // The cart changed: the header's badge shows its item count (hidden when empty) and the
            // coupons' in-cart state follows it.
            0 -> if (content != null) {
                val count = (content as? CartResponse)?.itemsCount ?: 0
                val badge = fragment.fragmentLobbyBinding.widgetHeader.textViewCartCount
                badge.text = count.toString()
                badge.visibility = if (count > 0) View.VISIBLE else View.GONE
                fragment.newMyDiscountCartViewModel.syncCoupons(fragment.newMyDiscountViewModel.discounts)
            }
            1 -> if (content is String && content.isNotEmpty()) fragment.logCrashlytics(content)
            2 -> if (content == true) fragment.openDeliveryMethodsSheet()
            3, 6 -> {
                val message = messageOf(content)
                if (!message.isNullOrBlank()) fragment.showMessage(message)
            }
            4 -> {
                val categories = (content as? List<*>)?.filterIsInstance<LobbyCategories>() ?: return
                val shown = categories.filter { it.visible == true }.sortedBy { it.position }
                fragment.itemlistCategoriesNestedAdapter.items = shown
                fragment.itemlistCategoriesNestedAdapter.notifyDataSetChanged()
                if (shown.isEmpty()) {
                    fragment.fragmentLobbyBinding.recyclerViewCategories.gone()
                } else {
                    fragment.fragmentLobbyBinding.recyclerViewCategories.visible()
                }
            }
            // The delivery check passed: on to the selected redirect's shopping screen.
            5 -> when (content) {
                true -> fragment.navigateToShopping()
                is LobbyRedirect -> fragment.executeRedirect(content)
                // The presale flow asked for by checkPreSale opens like the presale service: its
                // legal notice first.
                "preSale" -> PreSaleLegalBottomSheet().show(fragment.parentFragmentManager, "preventa-legal")
                // The wallet service (or a redirect to one of its options, "recargar_plata|5000"): the
                // wallet, which checks the client's wallet itself and then opens the option asked for.
                "wallet" -> {
                    val redirect = fragment.lobbyViewModel.selectedRedirect?.takeIf { it.getValue() != "wallet" }
                    fragment.startActivity(
                        android.content.Intent(fragment.requireContext(), com.syverio.appcompania.views.wallet.activity.WalletActivity::class.java)
                            .putExtra("deepRedirect", redirect?.getValue())
                            .putExtra("deepRedirectWebViewUrl", redirect?.route)
                            .putExtra("deepRedirectNameToShow", redirect?.nameToShow)
                    )
                }
            }
        }
    }

    private fun messageOf(content: Any?): String? = when (content) {
        is String -> content
        is ServiceError -> content.message
        is List<*> -> content.filterIsInstance<ServiceError>().firstOrNull()?.message
        is Throwable -> content.message
        else -> null
    }
}
