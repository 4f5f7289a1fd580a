package unnamed

import android.view.View
import com.syverio.appcompania.views.alternativelogin.fragments.AlternativeLoginCodeOtpFragment

/** Focus handler of a code box: the owner is the screen and index tells which of its boxes this is. */
class OtpFocusListener(private val owner: Any, private val index: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (owner) {
            // Alternative code screen: typing the code again, the last refusal goes.
            is AlternativeLoginCodeOtpFragment -> if (hasFocus) owner.binding.tvError.visibility = View.GONE
        }
    }
}
