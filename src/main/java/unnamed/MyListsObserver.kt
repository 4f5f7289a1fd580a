/*
 * Updates the add-to-list sheet from one LiveData, using the id it was built with to pick the
 * progress view (0) or the duplicate-item message (1).
 */
package unnamed

import android.view.View
import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPMyListsFragment

/** The add-to-list sheet's progress (0) and the product already in the list chosen (1). */
class MyListsObserver(private val fragment: MyShoppingPLPMyListsFragment, private val id: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (id) {
            0 -> fragment.binding.progress.visibility = if (value == true) View.VISIBLE else View.GONE
            // Only true acts here: any other value leaves the message as it is, and ids other than
            // 0 and 1 do nothing.
            1 -> if (value == true) {
                fragment.binding.messageText.text = fragment.getString(R.string.pdp_duplicate_item)
                fragment.binding.messageText.visibility = View.VISIBLE
            }
        }
    }
}
