package unnamed

import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R

/** The fashion product page's categories buttons (header 0, toolbar 1): the fashion home's categories. */
class CategoriesClickListener(private val owner: Fragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        owner.findNavController().popBackStack(R.id.fashion_home_fragment, false)
    }
}
