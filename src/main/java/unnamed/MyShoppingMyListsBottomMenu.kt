package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syverio.appcompania.R
import com.syverio.appcompania.models.myshopping.OrderItems

/**
 * The add-to-list sheet: my lists (to save the item in one of them) and the form to create a new
 * list, in a small graph of their own. kind says which screen opened it.
 */
class MyShoppingMyListsBottomMenu(val kind: Int = 0) : BottomSheetDialogFragment() {

    private var item: OrderItems? = null

    /** Several products to save at once (the price checker's temporary list). */
    var items: ArrayList<OrderItems>? = null

    fun setItem(item: OrderItems) {
        this.item = item
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val host = FragmentContainerView(requireContext())
        host.id = R.id.myListsMenuHost
        host.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        if (savedInstanceState == null) {
            val navHost = NavHostFragment.create(R.navigation.my_lists_menu_navigation, bundleOf("item" to item, "items" to items))
            childFragmentManager.beginTransaction().replace(R.id.myListsMenuHost, navHost).setPrimaryNavigationFragment(navHost).commitNow()
        }
        return host
    }
}
