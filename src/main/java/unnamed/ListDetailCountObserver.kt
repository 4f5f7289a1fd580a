package unnamed

import android.view.View
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.views.lists.fragments.ListDetailFragment

/** The list screen's counts: 0 the list's name, 1 the products selected (the cart button and footer), 2 the filter (status bar colour). */
class ListDetailCountObserver(private val owner: ListDetailFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (index) {
            0 -> owner.listDetailViewModel.headerAdapter.notifyItemChanged(0)
            1 -> {
                owner.binding.buttonAddToCart.isEnabled = ((value as? Int) ?: 0) > 0
                owner.listDetailViewModel.footerAdapter.notifyItemChanged(0)
            }
            2 -> owner.updateStatusBarColor(value as? Boolean)
        }
    }
}
