package unnamed

import android.view.View
import androidx.lifecycle.Observer
import com.syverio.appcompania.views.alternativelogin.fragments.AlternativeLoginCodeOtpFragment
import com.syverio.appcompania.views.alternativelogin.fragments.showOtpInfo

/**
 * Observer of a code screen's texts: the owner is the screen and index tells which of its values
 * this is.
 */
class OtpTextObserver(private val owner: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (owner) {
            is AlternativeLoginCodeOtpFragment -> when (index) {
                // The code as typed: the error goes, and six digits may be sent.
                0 -> {
                    val viewModel = owner.binding.viewModel ?: return
                    if (!(value as? String).isNullOrEmpty()) owner.binding.tvError.visibility = View.GONE
                    viewModel.canSubmit.value = viewModel.isCodeValid() && viewModel.isLoading.value != true
                }
                // Where the code went.
                1 -> owner.showOtpInfo()
            }
        }
    }
}
