package unnamed

import androidx.lifecycle.Observer
import androidx.viewbinding.ViewBinding
import com.syverio.appcompania.models.lobby.LobbyFunctionalityOption
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment

/**
 * Observer that binds a part of the lobby; index tells which: 1 openOrders, built as
 * (fragment, layoutOpenOrders, 1); 2 walletState, built as (header, fragment, 2).
 */
class LobbyBindingObserver(private val first: Any, private val second: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val content = if (value is Event<*>) value.getContentIfNotHandled() else value
        when (index) {
            1 -> {
                val fragment = first as? LobbyFragment ?: return
                bindOpenOrders(fragment, second as? ViewBinding, content)
            }
            2 -> {
                val fragment = second as? LobbyFragment ?: return
                bindWallet(fragment, content)
            }
        }
    }

    /**
     * Open orders show their banner, which opens the order (one) or the list (several), and mark
     * the "orders" service of the bar; with none the banner hides.
     */
    private fun bindOpenOrders(fragment: LobbyFragment, layout: ViewBinding?, content: Any?) {
        val count = (content as? Collection<*>)?.size ?: 0
        val adapter = fragment.itemListServiceBarAdapter
        var changed = false
        for (service in adapter.services) {
            if (service.redirect?.getValue() == "orders" && service.hasOrders != (count > 0)) {
                service.hasOrders = count > 0
                changed = true
            }
        }
        if (changed) adapter.notifyDataSetChanged()
        val root = layout?.root ?: return
        if (count > 0) {
            root.visible()
            root.setOnClickListener {
                fragment.navigateToLobbyOrders(if (count == 1) "goToSingleOrder" else "goToMultipleOrders")
            }
        } else {
            root.gone()
            root.setOnClickListener(null)
        }
    }

    /** The wallet's options fill its panel; a flag shows or hides the panel. */
    private fun bindWallet(fragment: LobbyFragment, content: Any?) {
        val panel = fragment.fragmentLobbyBinding.layoutWalletServices.root
        when (content) {
            is List<*> -> {
                val options = content.filterIsInstance<LobbyFunctionalityOption>()
                fragment.walletServicesAdapter.items = options
                fragment.walletServicesAdapter.notifyDataSetChanged()
                if (options.isEmpty()) panel.gone() else panel.visible()
            }
            is Boolean -> if (content) panel.visible() else panel.gone()
        }
    }
}
