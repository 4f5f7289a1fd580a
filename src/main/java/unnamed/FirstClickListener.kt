package unnamed

import android.view.View
import com.syverio.appcompania.views.lists.fragments.MyListsFragment

/** Click listener of my lists (built as (fragment, 25)): the add button opens the new-list dialog. */
class FirstClickListener(private val fragment: MyListsFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.addListDialog.openToCreate(fragment.childFragmentManager)
    }
}
