package unnamed

import android.view.View
import androidx.lifecycle.Observer
import com.syverio.appcompania.views.newlists.fragments.NewListsFragment

/**
 * Observer of the favourites screen; index tells which: 2 the categories of the favourites (shown
 * while the favourites are the section chosen). 0 isRetryVisible, 1 isCheckedAll, 3 the dispatch
 * check, 4 the rows' message, 5 the cart's loading, 6 emptyState, 7 pageSize are shown by the
 * binding or nothing changes them.
 */
class ListChangeObserver(private val fragment: NewListsFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (index) {
            2 -> fragment.binding.subCategoriesRecycler.visibility =
                if (fragment.listsViewModel.categoriesAdapter.selected == 2 && !(value as? List<*>).isNullOrEmpty()) View.VISIBLE else View.GONE
        }
    }
}
