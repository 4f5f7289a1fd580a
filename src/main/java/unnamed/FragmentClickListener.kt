package unnamed

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountHostFragment
import com.syverio.appcompania.views.profile.fragments.ProfileFragment
import com.syverio.appcompania.views.puntoscolombia.fragments.PuntosColombiaFragment

/**
 * A screen's click handler: the owner is the screen and index tells which of its clicks this is:
 * 8, the favourites' back button; 10, the Mi descuento host's checkout button (leaves Mi descuento for the cart of the order form);
 * 14, the order detail's back button; 15, the orders list's back button; 18, the legal terms'
 * back button; 21, the profile's account item (the saved payment cards); 22, Puntos Colombia's
 * back button.
 */
class FragmentClickListener(private val owner: Fragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Mi descuento's filter sheet (9 the order option "Mayor % de descuento").
        if (owner is com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountFilter) return NewMyDiscountSheetEvents.chooseOrder(owner, 2)
        if (owner is com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPMyListsFragment) {
            // Add-to-list sheet: create a new list.
            owner.onCreateListClicked()
            return
        }
        when (index) {
            10 -> (owner as NewMyDiscountHostFragment).run {
                listener.onSelected()
                lobbyNavController.navigate(R.id.action_navigation_home_to_myShoppingCart, Bundle().apply {
                    putBoolean("isNewMyDiscount", true)
                })
            }
            8, 14, 15, 18 -> owner.findNavController().popBackStack()
            21 -> if (owner is ProfileFragment) owner.findNavController().navigate(R.id.action_navigation_profile_to_creditCardFragment)
            22 -> if (owner is PuntosColombiaFragment) owner.findNavController().navigateUp()
            // 20, the profile's my addresses' back button.
            20 -> owner.findNavController().popBackStack()
        }
    }
}
