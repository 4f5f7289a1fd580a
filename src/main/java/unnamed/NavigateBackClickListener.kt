package unnamed

import android.view.View
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.views.initialaccess.fragments.RecoverPasswordEmailFragment

/**
 * "Back" click handler of the screens inside a navigation graph: the owner is the screen and index
 * tells which of its buttons this is.
 */
class NavigateBackClickListener(private val owner: Any, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (owner) {
            is RecoverPasswordEmailFragment -> owner.findNavController().popBackStack()
        }
    }
}
