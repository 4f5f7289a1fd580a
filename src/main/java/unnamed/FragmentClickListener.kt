package unnamed

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.syverio.appcompania.R
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountHostFragment

/**
 * Click handlers of the fragments, one case per view they are set on:
 * 10, the Mi descuento host's checkout button: leaves Mi descuento for the cart of the order form.
 */
class FragmentClickListener(private val fragment: Fragment, private val case: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (case) {
            10 -> (fragment as NewMyDiscountHostFragment).run {
                listener.onSelected()
                lobbyNavController.navigate(R.id.action_navigation_home_to_myShoppingCart, Bundle().apply {
                    putBoolean("isNewMyDiscount", true)
                })
            }
        }
    }
}
