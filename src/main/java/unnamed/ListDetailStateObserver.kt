package unnamed

import android.view.View
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.views.lists.fragments.ListDetailFragment

/** The list screen's modes: 0 delete mode (its overlay), 1 all selected, 2 the last order (the header follows both). */
class ListDetailStateObserver(private val owner: ListDetailFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (index) {
            0 -> owner.binding.viewDeleteOverlay.visibility = if (value == true) View.VISIBLE else View.GONE
            1 -> ListDetailRows.refresh(owner)
            2 -> owner.listDetailViewModel.headerAdapter.notifyItemChanged(0)
        }
    }
}
