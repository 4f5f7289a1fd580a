/*
 * Looks up the login screen's views by id once, at construction, and links identifierInput two-way
 * with the view model's email. Assigning viewModel runs bindViewModel every time, including for
 * null, and bind is the only way to build one.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R
import com.syverio.appcompania.views.utilities.CustomEditText

/** Binding of fragment_authentication_login_otp: the email, phone or document typed, and the buttons. */
class LoginBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val backButton: ImageButton = root.findViewById(R.id.backButton)
    val identifierLayout: CustomEditText = root.findViewById(R.id.identifierLayout)
    val identifierInput: ValidatedEditText = root.findViewById(R.id.identifierInput)
    val nextButton: Button = root.findViewById(R.id.nextButton)
    val submitButton: Button = root.findViewById(R.id.submitButton)

    var viewModel: LoginViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        // The lambda reads viewModel each time it is called, so it gives null until a view model
        // is set and then follows whichever is current.
        twoWay(identifierInput, { viewModel?.email })
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = LoginBinding(bindingComponent, view)
    }
}
