package unnamed

import android.widget.Toast
import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.views.lists.fragments.MyListsFragment

/**
 * Observer of my lists; index tells which: 0 hasError (the lists could not be loaded),
 * 1 navigationEvent (on to shopping with the selected list).
 */
class ListMessageObserver(private val fragment: MyListsFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        if (value != true) return
        when (index) {
            0 -> Toast.makeText(fragment.requireContext(), R.string.lists_generic_error, Toast.LENGTH_SHORT).show()
            1 -> fragment.handleNavigation("MyShopping")
        }
    }
}
