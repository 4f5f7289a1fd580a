package unnamed

import android.view.View
import com.syverio.appcompania.views.profile.fragments.ProfileFragment

/** Click on an item of a screen's menu: the owner is the screen, index which item. */
class ProfileItemClickListener(private val owner: Any, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (owner) {
            // Profile: my addresses, a screen this build does not hold yet.
            is ProfileFragment -> owner.showUnavailableDialog()
        }
    }
}
