package unnamed

import android.view.View
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.views.profile.fragments.CreditCardFragment
import com.syverio.appcompania.views.profile.fragments.ProfileFragment
import com.syverio.appcompania.views.turn.fragments.TurnReserveFragment

/** Click on a screen's menu or back button: the owner is the screen, index which button. */
class ProfileMenuClickListener(private val owner: Any, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (owner) {
            // Add-to-list sheet: close.
            is com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPMyListsFragment -> EventObserver.closeSheet(owner)
            // New-list form: back to the lists.
            is com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPMyListsFormFragment -> androidx.navigation.fragment.NavHostFragment.findNavController(owner).popBackStack()
            // Profile: "see all my orders".
            is ProfileFragment -> owner.navigateToOrders()
            // Saved cards: back.
            is CreditCardFragment -> owner.findNavController().popBackStack()
            // Reserved turn: back.
            is TurnReserveFragment -> owner.findNavController().popBackStack()
        }
    }
}
