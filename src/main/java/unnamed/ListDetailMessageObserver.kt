package unnamed

import android.view.View
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.views.lists.fragments.ListDetailFragment

/**
 * The list screen's messages: 0 products added to the cart (the message, then the local order form
 * synced with the cart service), 1 loading (the progress).
 */
class ListDetailMessageObserver(private val owner: ListDetailFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (index) {
            0 -> (value as? Int)?.let { units ->
                ListDetailRows.showMessage(owner, owner.resources.getQuantityString(com.syverio.appcompania.R.plurals.list_detail_added, units, units))
                owner.localOrderFormViewModel.syncOrderForm(true)
            }
            1 -> owner.binding.progressBar.visibility = if (value == true) View.VISIBLE else View.GONE
        }
    }
}
