/*
 * Observes a flag and, when it turns true, shows the list-limit message in the sheet's message
 * text.
 */
package unnamed

import android.view.View
import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPMyListsFragment

/** The add-to-list sheet: the list chosen is full (2). */
class ResultObserver(private val fragment: MyShoppingPLPMyListsFragment, private val id: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // Only a Boolean true passes; false, null or any other value leaves the message as it is.
        if (value == true) {
            fragment.binding.messageText.text = fragment.getString(R.string.pdp_list_limit)
            fragment.binding.messageText.visibility = View.VISIBLE
        }
    }
}
