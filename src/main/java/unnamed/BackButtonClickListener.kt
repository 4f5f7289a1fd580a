package unnamed

import android.view.View
import com.syverio.appcompania.views.initialaccess.fragments.CreateAccountFragment

/**
 * "Back" click handler shared by several screens: the owner is the screen and index tells which of
 * its buttons this is.
 */
class BackButtonClickListener(private val owner: Any, private val index: Int) : View.OnClickListener {
    @Suppress("DEPRECATION")
    override fun onClick(view: View) {
        when (owner) {
            // Account form: the host's back handling, which asks before dropping a typed email and
            // logs out when the profile update is required.
            is CreateAccountFragment -> owner.requireActivity().onBackPressed()
        }
    }
}
