package unnamed

import android.view.View
import com.syverio.appcompania.views.newlists.fragments.NewListsFragment

/** A click of the favourites screen; index 1: the error view's retry (the section read again). */
class SecondaryClickListener(private val fragment: NewListsFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (index == 1) fragment.listsViewModel.categoriesAdapter.run { selectPosition(selected) }
    }
}
