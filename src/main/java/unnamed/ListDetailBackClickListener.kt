package unnamed

import android.view.View
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.views.lists.fragments.ListDetailFragment

/** The list screen's back buttons (0 the toolbar's, 1 the header's): back to where it was opened. */
class ListDetailBackClickListener(private val owner: ListDetailFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        owner.findNavController().popBackStack()
    }
}
