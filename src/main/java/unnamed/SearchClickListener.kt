package unnamed

import android.view.View
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.views.search.fragments.SearchFragment

/** Click on the search screen; index 8: its back button. */
class SearchClickListener(private val fragment: SearchFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (index == 8) fragment.findNavController().popBackStack()
    }
}
