package unnamed

import android.view.View
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.views.lists.fragments.ListDetailFragment

/** The list screen's actions: 0 back to my lists, 1 go on shopping (back), 2 the filter cleared. */
class ListDetailActionClickListener(private val owner: ListDetailFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (index) {
            0, 1 -> owner.findNavController().popBackStack()
            2 -> owner.listDetailViewModel.isFilterApplied.value = false
        }
    }
}
