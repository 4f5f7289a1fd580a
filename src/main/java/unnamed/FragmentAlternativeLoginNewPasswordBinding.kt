/*
 * Connects the new-password form's views to a NewPasswordViewModel. The code, password and
 * confirmation fields are bound both ways, and the terms checkbox and termsAccepted follow each
 * other. render copies email, H, loading and termsAccepted into the views. Until the view model is
 * set, every handler here returns without doing anything.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.google.android.material.textfield.TextInputEditText
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.initialaccess.NewPasswordViewModel
import com.syverio.appcompania.views.utilities.CustomEditText

/**
 * Binding of fragment_alternative_login_new_password: the emailed code (otp), the new password
 * (newPassword) and its confirmation (confirmPassword), the terms accepted (termsAccepted), the
 * form's error and "change password" (progressView), which sends the form once the terms are
 * accepted. It keeps the view model's password check running (Q) while the screen shows.
 */
class FragmentAlternativeLoginNewPasswordBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val backButton: ImageButton = root.findViewById(R.id.backButton)
    val infoButton: ImageButton = root.findViewById(R.id.infoButton)
    val helpButton: ImageButton = root.findViewById(R.id.helpButton)
    val emailText: TextView = root.findViewById(R.id.emailText)
    val codeInput: TextInputEditText = root.findViewById(R.id.codeInput)
    val nextButton: Button = root.findViewById(R.id.nextButton)
    val showPasswordButton: Button = root.findViewById(R.id.showPasswordButton)
    val passwordLayout: CustomEditText = root.findViewById(R.id.passwordLayout)
    val passwordInput: TextInputEditText = root.findViewById(R.id.passwordInput)
    val confirmLayout: CustomEditText = root.findViewById(R.id.confirmLayout)
    val confirmInput: TextInputEditText = root.findViewById(R.id.confirmInput)
    val errorText: TextView = root.findViewById(R.id.errorText)
    val formErrorText: TextView = root.findViewById(R.id.formErrorText)
    val termsCheckbox: CheckBox = root.findViewById(R.id.termsCheckbox)
    val progressView: CtaButton = root.findViewById(R.id.progressView)

    /**
     * Stores the view model and then calls bindViewModel. The lambdas in init read this property
     * each time they run, so they pick up the new instance.
     */
    var viewModel: NewPasswordViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    /**
     * The providers are lambdas rather than values because viewModel is still null while init
     * runs.
     */
    init {
        twoWay(codeInput, { viewModel?.otp })
        twoWay(passwordInput, { viewModel?.newPassword })
        twoWay(confirmInput, { viewModel?.confirmPassword })
        observe { viewModel?.email }
        observe { viewModel?.termsAccepted }
        observe { viewModel?.H }
        observe { viewModel?.loading }
        observe { viewModel?.Q }
        // The checkbox writes its state into termsAccepted. Checking the box also clears a terms
        // error that an earlier tap on the button put there.
        termsCheckbox.setOnCheckedChangeListener { _, checked ->
            val terms = viewModel?.termsAccepted ?: return@setOnCheckedChangeListener
            // Writes only on a real change. When render sets the box to match termsAccepted, this
            // listener fires again, and the guard keeps it from writing the same value back.
            if (terms.value != checked) terms.value = checked
            if (checked) termsCheckbox.error = null
        }
        progressView.setOnClickListener {
            val vm = viewModel ?: return@setOnClickListener
            // The form is sent only with the terms accepted. Otherwise the error shows on the
            // checkbox and changePassword is not called.
            if (vm.termsAccepted.value == true) {
                vm.changePassword()
            } else {
                termsCheckbox.error = root.context.getString(R.string.create_account_terms_error)
            }
        }
    }

    override fun render() {
        val vm = viewModel ?: return
        emailText.text = vm.email.value.orEmpty()
        val terms = vm.termsAccepted.value == true
        // Sets the box only when it differs, so the listener above gets no needless call.
        if (termsCheckbox.isChecked != terms) termsCheckbox.isChecked = terms
        val formError = vm.H.value.orEmpty()
        formErrorText.text = formError
        // A null or empty H hides the error line. Any other text shows it.
        formErrorText.visibility = if (formError.isEmpty()) View.GONE else View.VISIBLE
        // Disabled only while loading is true. A null or false value leaves the button usable.
        progressView.isEnabled = vm.loading.value != true
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentAlternativeLoginNewPasswordBinding(bindingComponent, view)
    }
}
