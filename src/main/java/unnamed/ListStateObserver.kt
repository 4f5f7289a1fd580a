package unnamed

import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.syverio.appcompania.views.newlists.fragments.NewListsFragment
import com.syverio.appcompania.views.lists.fragments.MyListsFragment

/**
 * Observer of my lists; index tells which: 0 listsState (a request's errors: the first one's
 * message shows), 1 the adapter's renameEvent (the rename dialog opens on that list),
 * 2 isListEmpty (the empty state or the lists).
 */
class ListStateObserver(private val owner: Fragment, private val index: Int) : Observer<Any?> {
    private val fragment get() = owner as MyListsFragment

    override fun onChanged(value: Any?) {
        // The price checker's temporary list: 0 hasCachedList (a list there makes "next" clickable);
        // 1 itemCount, which nothing sets.
        if (owner is com.syverio.appcompania.views.checkprice.fragments.CheckPriceTemporaryList) return if (index == 0) owner.setNextButtonState(value == true) else Unit
        if (owner is NewListsFragment) return onNewLists(owner, value)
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

    /**
     * The favourites screen's (NewListsFragment) values under this class: 0 the favourites shown (the
     * empty view follows them while a category is chosen); 1 isRefreshing, 2 the sub-categories'
     * loading, 3 isLoading, 4 scrollPosition, 5 cartEnabled, 6 errorState, 7 sortOrder are shown by the
     * binding or nothing changes them.
     */
    private fun onNewLists(fragment: NewListsFragment, value: Any?) {
        when (index) {
            0 -> if (fragment.listsViewModel.categoriesAdapter.selected == 2 && fragment.listsViewModel.favoriteProducts.isNotEmpty()) {
                fragment.binding.emptyState.root.visibility = if ((value as? List<*>).isNullOrEmpty()) View.VISIBLE else View.GONE
            }
        }
    }
}
