package unnamed

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.syverio.appcompania.views.newlists.fragments.NewListsFragment
import com.syverio.appcompania.R
import com.syverio.appcompania.views.lists.fragments.MyListsFragment

/**
 * Observer of my lists; index tells which: 0 showEmpty (the lists changed: they show again with
 * the view model's message), 1 the adapter's actionEvent (a list's actions: rename or delete),
 * 2 isLoading (the progress; the loaded lists show once it ends).
 */
class ListObserver(private val owner: Fragment, private val index: Int) : Observer<Any?> {
    private val fragment get() = owner as MyListsFragment

    override fun onChanged(value: Any?) {
        if (owner is NewListsFragment) return onNewLists(owner, value)
        val model = fragment.listsViewModel
        when (index) {
            0 -> if (value == true) {
                model.refreshListAdapter()
                model.message.value?.takeIf { it.isNotBlank() }?.let {
                    Toast.makeText(fragment.requireContext(), it, Toast.LENGTH_SHORT).show()
                    model.message.value = null
                }
            }
            1 -> {
                val position = (value as? Event<*>)?.getContentIfNotHandled() as? Int ?: return
                val name = model.lists.getOrNull(position)?.name ?: return
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle(name)
                    .setItems(arrayOf(fragment.getString(R.string.lists_action_rename), fragment.getString(R.string.lists_action_delete))) { _, which ->
                        model.listAdapter.onAction(position, which)
                    }
                    .show()
            }
            2 -> {
                val loading = value == true
                fragment.binding.progressBar.visibility = if (loading) View.VISIBLE else View.GONE
                if (!loading) model.refreshListAdapter()
            }
        }
    }

    /**
     * The favourites screen's (NewListsFragment) values under this class: 1 the favourites' page that
     * came (whether a next page is there to ask for on scrolling down); the rest (0 isAddingToCart,
     * 2 the sub-category chosen, 3 isSharing, 4 scrollPosition, 5 cartCount, 6 the rows' loading,
     * 7 pageIndex) are shown by the screen's binding or by the other observers, or nothing changes them.
     */
    private fun onNewLists(fragment: NewListsFragment, value: Any?) {
        when (index) {
            1 -> (value as? ProductFavoriteResponse)?.let { page ->
                val model = fragment.listsViewModel
                model.isPageLoading = false
                model.hasMorePages = (model.favoritesRequest?.pageSize ?: 0) < page.total
            }
        }
    }
}
