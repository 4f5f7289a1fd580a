package unnamed

import androidx.core.widget.NestedScrollView
import com.syverio.appcompania.views.fashion.fragments.FashionHomeFragment

/**
 * The fashion home's first scroll: once the page moves down, the header collapses; the favourites'
 * scroll (NewListsFragment): at the bottom, their next page.
 */
class ScrollChangeListener(private val fragment: androidx.fragment.app.Fragment) : NestedScrollView.OnScrollChangeListener {
    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        if (scrollY > 0) (fragment as? FashionHomeFragment)?.updateScrollConstraints(true)
        // The favourites' page: at the bottom of the favourites, the next page when there is one.
        val lists = fragment as? com.syverio.appcompania.views.newlists.fragments.NewListsFragment ?: return
        if (!v.canScrollVertically(1) && lists.listsViewModel.hasMorePages && !lists.listsViewModel.isPageLoading) {
            lists.listsViewModel.loadNextFavorites()
        }
    }
}
