package unnamed

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.databinding.DataBindingComponent
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.Navigation
import com.google.android.material.textfield.TextInputEditText
import com.syverio.appcompania.R
import com.syverio.appcompania.views.utilities.CustomEditText

/**
 * Binding of fragment_alternative_login_recover_password_email: the email typed (email), "send
 * code" (sendCode), "back" and the spinner while the code is sent. As in the layout's generated
 * binding, whose click bindings run after the screen's own setup, the two buttons are bound when
 * the binding gets its lifecycle owner.
 */
class FragmentAlternativeLoginRecoverPasswordEmailBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val infoButton: ImageButton = root.findViewById(R.id.infoButton)
    val helpButton: ImageButton = root.findViewById(R.id.helpButton)
    val emailLayout: CustomEditText = root.findViewById(R.id.emailLayout)
    val emailInput: TextInputEditText = root.findViewById(R.id.emailInput)
    val nextButton: Button = root.findViewById(R.id.nextButton)
    val secondaryButton: Button = root.findViewById(R.id.secondaryButton)
    val pbLoading: ProgressBar = root.findViewById(R.id.pbLoading)

    var viewModel: RecoverPasswordEmailViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        twoWay(emailInput, { viewModel?.email }) { viewModel?.clearError() }
        observe { viewModel?.loading }
    }

    override fun render() {
        val loading = viewModel?.loading?.value == true
        pbLoading.visibility = if (loading) View.VISIBLE else View.GONE
        nextButton.isEnabled = !loading
    }

    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        nextButton.setOnClickListener { viewModel?.sendCode() }
        secondaryButton.setOnClickListener { Navigation.findNavController(it).navigateUp() }
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentAlternativeLoginRecoverPasswordEmailBinding(bindingComponent, view)
    }
}
