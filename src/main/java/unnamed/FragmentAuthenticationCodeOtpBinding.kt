/*
 * Binds the OTP entry screen to a CodeOtpViewModel. The code view is wired two-way to otpInput,
 * contact is observed, and render rebuilds the info text from the view model. The resend button
 * calls sendOTP directly. The back and info buttons are only exposed for the fragment to wire.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.initialaccess.CodeOtpViewModel

/**
 * Binding of fragment_authentication_code_otp: where the code went, the code typed (bound to the
 * view model's otpInput), its error, and "send again".
 */
class FragmentAuthenticationCodeOtpBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val backButton: ImageButton = root.findViewById(R.id.backButton)
    val infoButton: ImageButton = root.findViewById(R.id.infoButton)
    val infoText: TextView = root.findViewById(R.id.infoText)
    val codeInput: OtpCodeView = root.findViewById(R.id.codeInput)
    val codeErrorText: TextView = root.findViewById(R.id.codeErrorText)
    val resendButton: Button = root.findViewById(R.id.resendButton)

    var viewModel: CodeOtpViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        twoWay(codeInput, { viewModel?.otpInput })
        observe { viewModel?.contact }
        // A tap made before a view model is set does nothing, because of the safe call.
        resendButton.setOnClickListener { viewModel?.sendOTP() }
    }

    override fun render() {
        val vm = viewModel ?: return
        // getOtpInfoText returns HTML. It is parsed in legacy mode so its tags render as styling.
        // The text is rebuilt from the view model on every render rather than cached.
        infoText.text = HtmlCompat.fromHtml(vm.getOtpInfoText(), HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentAuthenticationCodeOtpBinding(bindingComponent, view)
    }
}
