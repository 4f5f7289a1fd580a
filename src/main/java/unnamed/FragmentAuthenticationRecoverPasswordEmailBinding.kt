/*
 * Binds the recover-password email screen to a RecoverPasswordEmailViewModel. The email field is
 * wired two-way and also reports each change, and the send button calls sendEmail. The back and
 * info buttons and the email layout are exposed for the fragment to handle.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import androidx.databinding.DataBindingComponent
import com.google.android.material.textfield.TextInputEditText
import com.syverio.appcompania.R
import com.syverio.appcompania.views.utilities.CustomEditText

/** Binding of fragment_authentication_recover_password_email: the email typed and "send code". */
class FragmentAuthenticationRecoverPasswordEmailBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val backButton: ImageButton = root.findViewById(R.id.backButton)
    val infoButton: ImageButton = root.findViewById(R.id.infoButton)
    val emailLayout: CustomEditText = root.findViewById(R.id.emailLayout)
    val emailInput: TextInputEditText = root.findViewById(R.id.emailInput)
    val sendButton: Button = root.findViewById(R.id.sendButton)

    var viewModel: RecoverPasswordEmailViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        // Besides the two-way link, the trailing lambda passes each new text to onEmailChanged.
        // Both the link and this call are skipped by the safe calls while no view model is set.
        twoWay(emailInput, { viewModel?.email }) { viewModel?.onEmailChanged(it) }
        sendButton.setOnClickListener { viewModel?.sendEmail() }
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentAuthenticationRecoverPasswordEmailBinding(bindingComponent, view)
    }
}
