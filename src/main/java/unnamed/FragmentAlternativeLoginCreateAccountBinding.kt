package unnamed

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.lifecycle.MutableLiveData
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.initialaccess.CreateAndUpdateAccountViewModel
import com.syverio.appcompania.views.utilities.CustomEditText

/**
 * Binding of fragment_alternative_login_create_account, the alternative login's account form. The
 * text fields are bound both ways to the view model (names, phone, address); a pick in a list
 * writes the document type (countryCode), day (city), month (department) or year (neighborhood),
 * which the screen shows back itself. The submit button takes taps while the form is valid.
 */
class FragmentAlternativeLoginCreateAccountBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val btnBack: ImageButton = root.findViewById(R.id.btnBack)
    val titleText: TextView = root.findViewById(R.id.titleText)
    val btnInfo: ImageButton = root.findViewById(R.id.btnInfo)
    val firstNameInput: CustomEditText = root.findViewById(R.id.firstNameInput)
    val lastNameInput: CustomEditText = root.findViewById(R.id.lastNameInput)
    val documentTypeLayout: CustomEditText = root.findViewById(R.id.documentTypeLayout)
    val documentTypeDropdown: AutoCompleteTextView = root.findViewById(R.id.documentTypeDropdown)
    val phoneInput: CustomEditText = root.findViewById(R.id.phoneInput)
    val dayLayout: CustomEditText = root.findViewById(R.id.dayLayout)
    val dayDropdown: AutoCompleteTextView = root.findViewById(R.id.dayDropdown)
    val monthLayout: CustomEditText = root.findViewById(R.id.monthLayout)
    val monthDropdown: AutoCompleteTextView = root.findViewById(R.id.monthDropdown)
    val yearLayout: CustomEditText = root.findViewById(R.id.yearLayout)
    val yearDropdown: AutoCompleteTextView = root.findViewById(R.id.yearDropdown)
    val ageErrorText: TextView = root.findViewById(R.id.ageErrorText)
    val addressInput: CustomEditText = root.findViewById(R.id.addressInput)
    val alternatePhoneInput: CustomEditText = root.findViewById(R.id.alternatePhoneInput)
    val termsCheckbox: CheckBox = root.findViewById(R.id.termsCheckbox)
    val policyCheckbox: CheckBox = root.findViewById(R.id.policyCheckbox)
    val submitButton: Button = root.findViewById(R.id.submitButton)
    val passwordLoginButton: Button = root.findViewById(R.id.passwordLoginButton)

    private var boundViewModel: CreateAndUpdateAccountViewModel? = null

    /** The form's view model; the screen sets it before it reads it back. */
    var viewModel: CreateAndUpdateAccountViewModel
        get() = checkNotNull(boundViewModel) { "The view model is not set" }
        set(value) {
            boundViewModel = value
            bindViewModel()
        }

    /** Lists (filled from a list, not typed) and the view model value each one writes. */
    private val pickers: List<Pair<AutoCompleteTextView, (CreateAndUpdateAccountViewModel) -> MutableLiveData<String>>> = listOf(
        documentTypeDropdown to { it.countryCode },
        dayDropdown to { it.city },
        monthDropdown to { it.department },
        yearDropdown to { it.neighborhood }
    )

    init {
        twoWay(firstNameInput.editText!!, { boundViewModel?.firstName })
        twoWay(lastNameInput.editText!!, { boundViewModel?.lastName })
        twoWay(phoneInput.editText!!, { boundViewModel?.phone })
        twoWay(addressInput.editText!!, { boundViewModel?.address })
        for ((view, value) in pickers) {
            view.setOnItemClickListener { parent, _, position, _ ->
                val liveData = boundViewModel?.let(value) ?: return@setOnItemClickListener
                liveData.value = parent.getItemAtPosition(position).toString()
            }
        }
        observe { boundViewModel?.submitEnabled }
    }

    override fun render() {
        submitButton.isEnabled = boundViewModel?.submitEnabled?.value == true
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentAlternativeLoginCreateAccountBinding(bindingComponent, view)
    }
}
