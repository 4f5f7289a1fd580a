package unnamed

import android.view.View
import android.widget.Toast
import com.syverio.appcompania.R
import com.syverio.appcompania.views.initialaccess.fragments.CreateAccountFragment

/**
 * Click handler of a screen's info button: the owner is the screen and index tells which of its
 * buttons this is.
 */
class InfoButtonClickListener(private val owner: Any, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (owner) {
            // Account form: what the data is asked for.
            is CreateAccountFragment ->
                Toast.makeText(owner.requireContext(), R.string.create_account_info, Toast.LENGTH_LONG).show()
        }
    }
}
