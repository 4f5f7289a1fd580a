package unnamed

import android.view.View
import com.syverio.appcompania.views.lists.fragments.MyListsFragment

/** Click listener of my lists' empty state (built as (fragment, 26)): its button opens the new-list dialog. */
class SecondClickListener(private val fragment: MyListsFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.addListDialog.openToCreate(fragment.childFragmentManager)
    }
}
