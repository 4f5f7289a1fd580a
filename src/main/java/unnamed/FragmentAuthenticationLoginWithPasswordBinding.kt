/*
 * Binds the email-or-document login screen to a LoginWithPasswordViewModel. Two ValidatedEditText
 * fields are wired two-way to the view model's E and F, and the submit button writes true into P.
 * There is no render override, and the remaining text view and container are only exposed for the
 * fragment.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.initialaccess.LoginWithPasswordViewModel

/**
 * Binding of fragment_authentication_login_with_password: the email or document (E) and the
 * password (F) typed, the submit button (its tap is P), "forgot my password", and the buttons'
 * group.
 */
class FragmentAuthenticationLoginWithPasswordBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val ingresarViaPassword: ValidatedEditText = root.findViewById(R.id.ingresarViaPassword)
    val ingresarLayoutPassword: ValidatedEditText = root.findViewById(R.id.ingresarLayoutPassword)
    val ingresarBotonIngresar: Button = root.findViewById(R.id.ingresarBotonIngresar)
    val ingresarViaOlvidePassword: TextView = root.findViewById(R.id.ingresarViaOlvidePassword)
    val ingresarContenedorBotones: LinearLayout = root.findViewById(R.id.ingresarContenedorBotones)

    var viewModel: LoginWithPasswordViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        twoWay(ingresarViaPassword, { viewModel?.E })
        twoWay(ingresarLayoutPassword, { viewModel?.F })
        // The tap only sets P to true, and this binding never sets it back to false. A tap made
        // before a view model is set is dropped.
        ingresarBotonIngresar.setOnClickListener { viewModel?.P?.value = true }
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentAuthenticationLoginWithPasswordBinding(bindingComponent, view)
    }
}
