/*
 * Binds the new-password screen to a NewPasswordViewModel. The code field and both password fields
 * are wired two-way, and email and T are observed. render switches the screen between two steps.
 * While T is not true, the code step shows: the code field and the Siguiente button. Once T holds
 * true, those views are hidden, nuevoBotonIngresar appears and the banner text changes. The
 * password layouts, alert views and the Olvide button are left for the fragment.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.databinding.DataBindingComponent
import com.google.android.material.textfield.TextInputEditText
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.initialaccess.NewPasswordViewModel
import com.syverio.appcompania.views.utilities.CustomEditText

/**
 * Binding of fragment_authentication_new_password: the code sent to the email (otp), then the new
 * password (newPassword) and its confirmation (confirmPassword), the banner and the buttons.
 */
class FragmentAuthenticationNewPasswordBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val codeInfoText: TextView = root.findViewById(R.id.codeInfoText)
    val codeInput: TextInputEditText = root.findViewById(R.id.codeInput)
    val nuevoPasswordLabel: TextView = root.findViewById(R.id.nuevoPasswordLabel)
    val nuevoPasswordLayout: CustomEditText = root.findViewById(R.id.nuevoPasswordLayout)
    val nuevoPasswordInput: TextInputEditText = root.findViewById(R.id.nuevoPasswordInput)
    val nuevoPasswordInfo: TextView = root.findViewById(R.id.nuevoPasswordInfo)
    val confirmarPasswordLayout: CustomEditText = root.findViewById(R.id.confirmarPasswordLayout)
    val confirmarPasswordInput: TextInputEditText = root.findViewById(R.id.confirmarPasswordInput)
    val nuevoAlertLayout: AnimatedLayout = root.findViewById(R.id.nuevoAlertLayout)
    val nuevoAlertLabel: TextView = root.findViewById(R.id.nuevoAlertLabel)
    val nuevoPasswordButtonSiguiente: Button = root.findViewById(R.id.nuevoPasswordButtonSiguiente)
    val nuevoPasswordButtonOlvide: Button = root.findViewById(R.id.nuevoPasswordButtonOlvide)
    val nuevoBotonIngresar: CtaButton = root.findViewById(R.id.nuevoBotonIngresar)

    var viewModel: NewPasswordViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        twoWay(codeInput, { viewModel?.otp })
        twoWay(nuevoPasswordInput, { viewModel?.newPassword })
        twoWay(confirmarPasswordInput, { viewModel?.confirmPassword })
        observe { viewModel?.email }
        observe { viewModel?.T }
    }

    override fun render() {
        val vm = viewModel ?: return
        // Only an explicit true selects the password text; null and false both keep the code-step
        // text. Both texts are HTML and are parsed in legacy mode.
        val info = if (vm.T.value == true) vm.passwordInfoText() else vm.otpInfoText()
        codeInfoText.text = HtmlCompat.fromHtml(info, HtmlCompat.FROM_HTML_MODE_LEGACY)
        // The code field and the Siguiente button share one visibility value, so they always hide
        // and show together.
        val codeStep = if (vm.T.value == true) View.GONE else View.VISIBLE
        codeInput.visibility = codeStep
        nuevoPasswordButtonSiguiente.visibility = codeStep
        // This is the inverse of codeStep. For any value of T, exactly one of
        // nuevoPasswordButtonSiguiente and nuevoBotonIngresar is visible.
        nuevoBotonIngresar.visibility = if (vm.T.value == true) View.VISIBLE else View.GONE
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentAuthenticationNewPasswordBinding(bindingComponent, view)
    }
}
