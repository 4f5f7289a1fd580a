package unnamed

import android.view.View
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment

/**
 * Click handler of the frequent products' "see all" (built as (fragment, 25)): the shopping home,
 * where the usual products are; a delivery method is chosen first when there is none.
 */
class FrequentProductsClickListener(private val fragment: LobbyFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.lobbyViewModel.currentRoute = "MyShopping"
        fragment.navigateToShopping()
    }
}
