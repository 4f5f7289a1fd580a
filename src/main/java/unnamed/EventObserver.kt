package unnamed

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPMyListsFragment

/** The add-to-list sheet: the item was added (6), so the sheet closes. */
class EventObserver(private val fragment: MyShoppingPLPMyListsFragment, private val id: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        if (value == true) closeSheet(fragment)
    }

    companion object {
        /** Closes the sheet that holds this screen (the sheet is the parent of its nav host). */
        fun closeSheet(fragment: androidx.fragment.app.Fragment) {
            var parent = fragment.parentFragment
            while (parent != null && parent !is DialogFragment) parent = parent.parentFragment
            (parent as? DialogFragment)?.dismiss()
        }
    }
}
