package unnamed

import android.view.View
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.views.lists.fragments.ListDetailFragment

/** The list screen's results: 1 the units selected (footer), 4 an empty list (its empty view). */
class ListDetailResultObserver(private val owner: ListDetailFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (index) {
            1 -> owner.listDetailViewModel.footerAdapter.notifyItemChanged(0)
            4 -> owner.binding.layoutEmptyList.visibility = if (value == true) View.VISIBLE else View.GONE
        }
    }
}
