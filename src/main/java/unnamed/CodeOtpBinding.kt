/*
 * Finds the code screen's views once and ties the code field to the bound view model. setViewModel
 * stores the model and then rebinds.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.initialaccess.CodeOtpViewModel

/**
 * Binding of fragment_alternative_login_code_otp: the code typed (otpInput), where it went, why it
 * was refused, "continue", "send another code" and the spinner.
 */
class CodeOtpBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val ibBack: ImageButton = root.findViewById(R.id.ibBack)
    val ibInfo: ImageButton = root.findViewById(R.id.ibInfo)
    val tvInfo: TextView = root.findViewById(R.id.tvInfo)
    val etCodeOtp: OtpCodeView = root.findViewById(R.id.etCodeOtp)
    val tvError: TextView = root.findViewById(R.id.tvError)
    val btButton: Button = root.findViewById(R.id.btButton)
    val ctButton: Button = root.findViewById(R.id.ctButton)
    val pbLoading: ProgressBar = root.findViewById(R.id.pbLoading)

    /**
     * Null until setViewModel is called; the viewModel property reads it.
     */
    private var boundViewModel: CodeOtpViewModel? = null

    /** The screen's view model, as given to setViewModel. */
    val viewModel: CodeOtpViewModel? get() = boundViewModel

    fun setViewModel(viewModel: CodeOtpViewModel?) {
        // Stored before bindViewModel runs, so the rebinding sees the new model through viewModel.
        boundViewModel = viewModel
        bindViewModel()
    }

    init {
        // Passed as a lambda because no view model is bound while init runs. When it is called, it
        // reads otpInput of whichever model is bound at that moment.
        twoWay(etCodeOtp, { viewModel?.otpInput })
    }

    companion object {
        /**
         * The constructor is private, so a binding is made from an already inflated view this way.
         */
        fun bind(view: View, bindingComponent: DataBindingComponent?) = CodeOtpBinding(bindingComponent, view)
    }
}
