package unnamed

import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R

/** The fashion product page's toolbar: 0 back to the list, 1 search (the fashion home's search box). */
class ToolbarClickListener(private val owner: Fragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        val navController = owner.findNavController()
        if (index == 0) navController.navigateUp() else navController.popBackStack(R.id.fashion_home_fragment, false)
    }
}
