/*
 * Binds the create-password layout to a NewPasswordViewModel for two screens. The password inputs
 * are paired through twoWay with newPassword and confirmPassword, and email is observed and shown
 * by render. Assigning viewModel, by the property or by setViewModel, hands it to the base class
 * through bindViewModel.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.google.android.material.textfield.TextInputEditText
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.initialaccess.NewPasswordViewModel
import com.syverio.appcompania.views.utilities.CustomEditText

/**
 * Binding of fragment_authentication_create_password: the first password (newPassword) and its
 * confirmation (confirmPassword), the mismatch text and the buttons.
 */
class CreatePasswordBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val passwordContainer: AnimatedLayout = root.findViewById(R.id.passwordContainer)
    val emailText: TextView = root.findViewById(R.id.emailText)
    val passwordInput: CustomEditText = root.findViewById(R.id.passwordInput)
    val passwordText: TextInputEditText = root.findViewById(R.id.passwordText)
    val confirmInput: ConfirmPasswordLayout = root.findViewById(R.id.confirmInput)
    val confirmText: TextInputEditText = root.findViewById(R.id.confirmText)
    val errorText: TextView = root.findViewById(R.id.errorText)
    val nextButton: Button = root.findViewById(R.id.nextButton)
    val confirmButton: Button = root.findViewById(R.id.confirmButton)
    val cancelButton: Button = root.findViewById(R.id.cancelButton)

    var viewModel: NewPasswordViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        // These lambdas read viewModel each time they run, not at construction, so they follow a
        // view model set or replaced later. They give null while none is set.
        twoWay(passwordText, { viewModel?.newPassword })
        twoWay(confirmText, { viewModel?.confirmPassword })
        observe { viewModel?.email }
    }

    override fun render() {
        // With no view model or no email yet, the text is blank rather than "null".
        emailText.text = viewModel?.email?.value.orEmpty()
    }

    /**
     * The alternative login's create-password screen (fragment_alternative_login_create_password):
     * the same views under its names, and two of its own, looked up when it uses them.
     */
    val tbPassward: CustomEditText get() = passwordInput
    val tbConfirmPassward: ConfirmPasswordLayout get() = confirmInput
    val etTalbackConfPassword: AnimatedLayout get() = passwordContainer
    val ctEmailOtp: TextView get() = emailText
    val ctSendAgainEmail: Button get() = nextButton
    val ctEndNewPassword: Button get() = confirmButton
    val ctBack: Button get() = cancelButton
    val etOldPassword: View by lazy { root.findViewById<View>(R.id.etOldPassword) }
    val ibInfoosb: ImageButton by lazy { root.findViewById<ImageButton>(R.id.ibInfoosb) }
    private var checkingForm = false

    /** The alternative screen's way to set the view model; its binding also keeps the form's check (visibilityState) running. */
    @JvmName("assignViewModel")
    fun setViewModel(viewModel: NewPasswordViewModel?) {
        // The viewModel property's setter already has the JVM name setViewModel, hence this
        // method's other name. checkingForm keeps visibilityState from being observed more than
        // once, however often this is called. The observation is added before the assignment
        // below, so it is in place when the setter calls bindViewModel.
        if (!checkingForm) {
            checkingForm = true
            observe { this.viewModel?.visibilityState }
        }
        this.viewModel = viewModel
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = CreatePasswordBinding(bindingComponent, view)
    }
}
