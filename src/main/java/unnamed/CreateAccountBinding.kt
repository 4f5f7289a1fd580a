package unnamed

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.MutableLiveData
import com.google.android.material.textfield.TextInputLayout
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.initialaccess.CreateAndUpdateAccountViewModel
import com.syverio.appcompania.views.utilities.CustomEditText

/**
 * Binding of fragment_authentication_create_account, the account form. Its viewModel is bound both
 * ways: each field writes what the user types or picks into the view model value it stands for, and
 * shows that value when it changes; the submit button saves the account, enabled while the form is
 * valid and both consent boxes are checked.
 */
class CreateAccountBinding private constructor(
    bindingComponent: DataBindingComponent?,
    root: View
) : ViewDataBinding(bindingComponent, root, OBSERVED_VALUES) {

    val titleText: TextView = root.findViewById(R.id.titleText)
    val backButton: ImageButton = root.findViewById(R.id.backButton)
    val infoButton: ImageButton = root.findViewById(R.id.infoButton)
    val nameField: CustomEditText = root.findViewById(R.id.nameField)
    val lastNameField: CustomEditText = root.findViewById(R.id.lastNameField)
    val optionalDropdown: TextInputLayout = root.findViewById(R.id.optionalDropdown)
    val docTypeDropdown: AutoCompleteTextView = root.findViewById(R.id.docTypeDropdown)
    val documentField: CustomEditText = root.findViewById(R.id.documentField)
    val dayLayout: CustomEditText = root.findViewById(R.id.dayLayout)
    val dayDropdown: AutoCompleteTextView = root.findViewById(R.id.dayDropdown)
    val monthLayout: CustomEditText = root.findViewById(R.id.monthLayout)
    val monthDropdown: AutoCompleteTextView = root.findViewById(R.id.monthDropdown)
    val yearLayout: CustomEditText = root.findViewById(R.id.yearLayout)
    val yearDropdown: AutoCompleteTextView = root.findViewById(R.id.yearDropdown)
    val ageErrorText: TextView = root.findViewById(R.id.ageErrorText)
    val phoneField: CustomEditText = root.findViewById(R.id.phoneField)
    val emailField: CustomEditText = root.findViewById(R.id.emailField)
    val termsCheckBox: CheckBox = root.findViewById(R.id.termsCheckBox)
    val termsErrorText: TextView = root.findViewById(R.id.termsErrorText)
    val privacyCheckBox: CheckBox = root.findViewById(R.id.privacyCheckBox)
    val privacyErrorText: TextView = root.findViewById(R.id.privacyErrorText)
    val submitButton: Button = root.findViewById(R.id.submitButton)
    val continueButton: Button = root.findViewById(R.id.continueButton)

    private var boundViewModel: CreateAndUpdateAccountViewModel? = null
    private var dirty = true

    fun getViewModel(): CreateAndUpdateAccountViewModel? = boundViewModel

    /** Text fields and the view model value each one stands for. */
    private val textFields: List<Pair<TextView, (CreateAndUpdateAccountViewModel) -> MutableLiveData<String>>> = listOf(
        nameField.editText!! to { it.firstName },
        lastNameField.editText!! to { it.lastName },
        documentField.editText!! to { it.phone },
        phoneField.editText!! to { it.address },
        emailField.editText!! to { it.documentNumber }
    )

    /** Pickers (filled from a list, not typed) and the view model value each one stands for. */
    private val pickers: List<Pair<AutoCompleteTextView, (CreateAndUpdateAccountViewModel) -> MutableLiveData<String>>> = listOf(
        docTypeDropdown to { it.countryCode },
        dayDropdown to { it.city },
        monthDropdown to { it.department },
        yearDropdown to { it.neighborhood }
    )

    init {
        // The root carries its binding, which a rebind waiting for the view's attach looks up.
        setRootTag(root)
        for ((view, value) in textFields) {
            view.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    val liveData = boundViewModel?.let(value) ?: return
                    val text = s?.toString().orEmpty()
                    if (liveData.value.orEmpty() != text) liveData.value = text
                }
            })
        }
        // The pickers' texts are also reset by the screen (setText(null) then the value), so only
        // a pick from the list is written back.
        for ((view, value) in pickers) {
            view.setOnItemClickListener { parent, _, position, _ ->
                val liveData = boundViewModel?.let(value) ?: return@setOnItemClickListener
                liveData.value = parent.getItemAtPosition(position).toString()
            }
        }
        submitButton.setOnClickListener { boundViewModel?.saveAccount() }
    }

    fun setViewModel(viewModel: CreateAndUpdateAccountViewModel?) {
        boundViewModel = viewModel
        dirty = true
        requestRebind()
    }

    override fun executeBindings() {
        dirty = false
        val vm = boundViewModel ?: return
        var id = 0
        for ((view, value) in textFields) {
            val liveData = value(vm)
            updateLiveDataRegistration(id++, liveData)
            val text = liveData.value.orEmpty()
            if (view.text.toString() != text) view.text = text
        }
        for ((view, value) in pickers) {
            val liveData = value(vm)
            updateLiveDataRegistration(id++, liveData)
            val text = liveData.value.orEmpty()
            if (view.text.toString() != text) view.setText(text, false)
        }
        updateLiveDataRegistration(id++, vm.isAccepted)
        updateLiveDataRegistration(id++, vm.isRegistered)
        updateLiveDataRegistration(id, vm.isSubmitEnabled)
        val termsAccepted = vm.isAccepted.value == true
        val privacyAccepted = vm.isRegistered.value == true
        if (termsCheckBox.isChecked != termsAccepted) termsCheckBox.isChecked = termsAccepted
        if (privacyCheckBox.isChecked != privacyAccepted) privacyCheckBox.isChecked = privacyAccepted
        submitButton.isEnabled = vm.isSubmitEnabled.value == true && termsAccepted && privacyAccepted
    }

    /** Any observed view model value changed: the views are brought up to date. */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        dirty = true
        return true
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean = false

    override fun invalidateAll() {
        dirty = true
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean = dirty

    companion object {
        /** Five text fields, four pickers, the two consent flags and the submit flag. */
        private const val OBSERVED_VALUES = 12

        fun bind(view: View, bindingComponent: DataBindingComponent?) = CreateAccountBinding(bindingComponent, view)
    }
}
