package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.views.lists.fragments.MyListsFragment

/**
 * Observer of my lists; index tells which: 0 the adapter's deleteEvent (the delete confirmation
 * for that list), 1 the order form's syncFinished (once synced, the lists load again).
 */
class ListFlagObserver(private val fragment: MyListsFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (index) {
            0 -> {
                val (list, position) = (value as? Event<*>)?.getContentIfNotHandled() as? Pair<*, *> ?: return
                if (list !is GetList || position !is Int) return
                fragment.showDeleteListConfirm(list, position)
            }
            1 -> if (value == true && fragment.listsViewModel.isLoading.value != true) fragment.listsViewModel.refreshLists()
        }
    }
}
