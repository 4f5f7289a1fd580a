package unnamed

import android.view.View
import com.syverio.appcompania.views.newlists.fragments.NewListsFragment

/** A click of the favourites screen; index 4: the empty view's button (the section read again). */
class ActionClickListener(private val owner: androidx.fragment.app.Fragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        val fragment = owner as? NewListsFragment ?: return
        if (index == 4) fragment.listsViewModel.categoriesAdapter.run { selectPosition(selected) }
    }
}
