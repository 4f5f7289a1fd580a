package unnamed

import android.view.View
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPDPFragment

/** The product page's back button (0) and the address selector's close button (1). */
class fr5(private val fragment: MyShoppingPDPFragment, private val id: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (id) {
            0 -> fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
            1 -> fragment.binding.addressSelector.root.visibility = View.GONE
        }
    }
}
