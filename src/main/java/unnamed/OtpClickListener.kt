package unnamed

import android.view.View
import android.widget.Toast
import com.syverio.appcompania.R
import com.syverio.appcompania.views.alternativelogin.fragments.AlternativeLoginCreatePasswordFragment

/** Click handler of a screen's code or email row: the owner is the screen and index tells which row this is. */
class OtpClickListener(private val owner: Any, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (owner) {
            // Alternative create-password screen: whose password it is.
            is AlternativeLoginCreatePasswordFragment -> {
                val email = owner.binding.viewModel?.email?.value.orEmpty()
                Toast.makeText(owner.requireContext(), owner.getString(R.string.alternative_login_password_for, email), Toast.LENGTH_LONG).show()
            }
        }
    }
}
