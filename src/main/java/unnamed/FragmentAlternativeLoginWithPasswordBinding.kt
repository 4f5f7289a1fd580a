/*
 * Binds the password login screen to a LoginWithPasswordViewModel. The identification and password
 * fields are wired two-way. The identification-type dropdown is filled from the string resources
 * in the view model's ID_TYPES. Picking an entry sends its position to selectIdentificationType,
 * so the order of the list and the order of ID_TYPES must stay the same. There is no render
 * override. The view model is assigned through the viewModel setter, which calls bindViewModel.
 */
package unnamed

import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.initialaccess.LoginWithPasswordViewModel
import com.syverio.appcompania.views.utilities.CustomEditText

/**
 * Binding of fragment_alternative_login_with_password: the identification type (picked from a
 * list), the identification (identification) and the password (currentPassword) typed, help by
 * WhatsApp, the way to recover the password and the spinner while the login is checked.
 */
class FragmentAlternativeLoginWithPasswordBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val btHelp: ImageButton = root.findViewById(R.id.btHelp)
    val idTypeTextInputLayout: TextInputLayout = root.findViewById(R.id.idTypeTextInputLayout)
    val idCountrySelector: AutoCompleteTextView = root.findViewById(R.id.idCountrySelector)
    /** The identification's field, under the two names the screen uses. */
    val tilCountrySelector: CustomEditText = root.findViewById(R.id.tilCountrySelector)
    /**
     * This getter is an alias, not a second lookup. Both names return the same CustomEditText
     * instance.
     */
    val tvIdledittext: CustomEditText get() = tilCountrySelector
    val etIdentification: TextInputEditText = root.findViewById(R.id.etIdentification)
    val clPassword: CustomEditText = root.findViewById(R.id.clPassword)
    val etPassword: TextInputEditText = root.findViewById(R.id.etPassword)
    val tvForgotPassword: TextView = root.findViewById(R.id.tvForgotPassword)
    val btNext: Button = root.findViewById(R.id.btNext)
    val pbValidating: ValidatingProgressBar = root.findViewById(R.id.pbValidating)
    val ivWhatsapp: ImageView = root.findViewById(R.id.ivWhatsapp)
    val tvWhatsapp: TextView = root.findViewById(R.id.tvWhatsapp)

    var viewModel: LoginWithPasswordViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        twoWay(etIdentification, { viewModel?.identification })
        twoWay(etPassword, { viewModel?.currentPassword })
        // ID_TYPES holds string resource ids. They are resolved with the root's context once at
        // construction, so a locale change after binding does not relabel the list.
        val types = LoginWithPasswordViewModel.ID_TYPES.map { root.context.getString(it) }
        idCountrySelector.setAdapter(ArrayAdapter(root.context, R.layout.dropdown_menu_popup_item, types))
        // Tapping the field opens the whole list at once, instead of waiting for typed text to
        // filter it.
        idCountrySelector.setOnClickListener { idCountrySelector.showDropDown() }
        // The adapter's position is passed through unchanged. While the list is unfiltered, it
        // equals the index into ID_TYPES. If no view model is set yet, the choice is dropped by
        // the safe call.
        idCountrySelector.setOnItemClickListener { _, _, position, _ -> viewModel?.selectIdentificationType(position) }
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentAlternativeLoginWithPasswordBinding(bindingComponent, view)
    }
}
