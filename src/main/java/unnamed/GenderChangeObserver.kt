package unnamed

import android.content.Intent
import androidx.lifecycle.Observer
import com.syverio.appcompania.views.initialaccess.activities.SplashActivity
import com.syverio.appcompania.views.initialaccess.fragments.AccessFragment

/**
 * Observer shared by several screens: the owner is the screen and index tells which of its
 * observed values this is.
 */
class GenderChangeObserver(private val owner: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (owner) {
            // Access screen, guest session ready: the home opens in place of the access flow.
            is AccessFragment -> if (value == true) {
                val activity = owner.requireActivity()
                activity.startActivity(Intent().setClassName(activity, SplashActivity.MAIN_ACTIVITY))
                activity.finish()
            }
        }
    }
}
