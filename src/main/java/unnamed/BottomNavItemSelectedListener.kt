package unnamed

import android.view.MenuItem
import androidx.navigation.ui.NavigationUI
import com.google.android.material.navigation.NavigationBarView
import com.syverio.appcompania.R
import com.syverio.appcompania.databinding.FragmentNewMyDiscountHostBinding
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountHostFragment

/**
 * Item taps of the Mi descuento bottom bar (case 3): the activated item opens the vertical list
 * of activated coupons, the checkout item leaves for the cart, the others go to their screen.
 */
class BottomNavItemSelectedListener(
    private val binding: FragmentNewMyDiscountHostBinding,
    private val host: NewMyDiscountHostFragment,
    private val case: Int
) : NavigationBarView.OnItemSelectedListener {
    override fun onNavigationItemSelected(item: MenuItem): Boolean = when (case) {
        3 -> when (item.itemId) {
            R.id.newMyDiscountActiveCouponFragment -> {
                host.navigateToVerticalList()
                true
            }
            R.id.newMyDiscountCheckOutFragment -> {
                FragmentClickListener(host, 10).onClick(binding.checkoutButton)
                false
            }
            else -> NavigationUI.onNavDestinationSelected(item, host.navController)
        }
        else -> false
    }
}
