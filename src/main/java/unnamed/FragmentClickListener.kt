package unnamed

import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.views.orders.fragments.OrdersListFragment
import com.syverio.appcompania.R

/**
 * Click handlers of the fragments, one case per view they are set on:
 * 14, the order detail's back button;
 * 15, the orders list's back button;
 * 18, the legal terms' back button;
 * 21, the profile's account item: the saved payment cards.
 */
class FragmentClickListener(private val fragment: Fragment, private val case: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (case) {
            14 -> fragment.findNavController().popBackStack()
            15 -> (fragment as OrdersListFragment).findNavController().popBackStack()
            18 -> fragment.findNavController().popBackStack()
            21 -> fragment.findNavController().navigate(R.id.action_navigation_profile_to_creditCardFragment)
        }
    }
}
