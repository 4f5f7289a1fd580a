package unnamed

import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import com.syverio.appcompania.views.lists.fragments.MyListsFragment

/**
 * Observer of my lists; index tells which: 0 listsState (a request's errors: the first one's
 * message shows), 1 the adapter's renameEvent (the rename dialog opens on that list),
 * 2 isListEmpty (the empty state or the lists).
 */
class ListStateObserver(private val fragment: MyListsFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (index) {
            0 -> (value as? List<*>)?.filterIsInstance<ServiceError>()?.firstOrNull()?.message?.let {
                Toast.makeText(fragment.requireContext(), it, Toast.LENGTH_SHORT).show()
            }
            1 -> {
                val (list, position) = (value as? Event<*>)?.getContentIfNotHandled() as? Pair<*, *> ?: return
                if (list !is GetList || position !is Int) return
                fragment.addListDialog.openToRename(fragment.childFragmentManager, list, position)
            }
            2 -> {
                val empty = value == true
                fragment.binding.includedLayout.root.visibility = if (empty) View.VISIBLE else View.GONE
                fragment.binding.recyclerView.visibility = if (empty) View.GONE else View.VISIBLE
                if (!empty) fragment.listsViewModel.refreshListAdapter()
            }
        }
    }
}
