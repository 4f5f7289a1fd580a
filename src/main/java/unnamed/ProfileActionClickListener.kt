package unnamed

import android.view.View
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import com.syverio.appcompania.views.profile.fragments.ProfileFragment

/** Click on an action of a screen: the owner is the screen, index which action. */
class ProfileActionClickListener(private val owner: Any, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (owner) {
            // Profile: help and legal terms.
            is ProfileFragment -> owner.findNavController().navigate(R.id.action_navigation_profile_to_legalTermsFragment)
        }
    }
}
