package unnamed

import android.view.View
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.views.lists.fragments.ListDetailFragment

/** The list screen's events: 2 the products loaded (header and footer), 4 a message for the user. */
class ListDetailEventObserver(private val owner: ListDetailFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (index) {
            2 -> ListDetailRows.refresh(owner)
            4 -> (value as? String)?.let { ListDetailRows.showMessage(owner, it) }
        }
    }
}
