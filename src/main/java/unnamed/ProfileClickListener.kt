package unnamed

import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R

/** The fashion product page's profile buttons (header 0, toolbar 1): the user's profile. */
class ProfileClickListener(private val owner: Fragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        owner.findNavController().navigate(R.id.navigation_profile)
    }
}
