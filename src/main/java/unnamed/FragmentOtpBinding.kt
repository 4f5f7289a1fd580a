package unnamed

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.wallet.OTPWalletViewModel

/**
 * Binding of fragment_otp: the wallet's SMS code screen. The code field is bound both ways to the
 * view model's otpInput; the verify button can be tapped once the code has its six digits.
 */
class FragmentOtpBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val titleView: TextView = root.findViewById(R.id.titleView)
    val subtitleView: TextView = root.findViewById(R.id.subtitleView)
    val successView: View = root.findViewById(R.id.successView)
    val numberText: TextView = root.findViewById(R.id.numberText)
    val pinView: PinView = root.findViewById(R.id.pinView)
    val errorText: TextView = root.findViewById(R.id.errorText)
    val resendButton: Button = root.findViewById(R.id.resendButton)
    val verifyButton: Button = root.findViewById(R.id.verifyButton)

    var viewModel: OTPWalletViewModel? = null
        set(value) { field = value; bindViewModel() }

    init {
        twoWay(pinView, { viewModel?.otpInput })
        observe { viewModel?.otpInput }
    }

    override fun render() {
        verifyButton.isEnabled = viewModel?.otpInput?.value?.length == PinView.LENGTH
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentOtpBinding(bindingComponent, view)
    }
}
