/*
 * Binds the personal-data form to an UpdateProfileViewModel in both directions. Text fields are
 * wired with twoWay, which takes one live data and, for five of them, also a lambda that passes
 * text on to a separate input live data. The day, month and year lists write their choice through
 * chosen, and render writes the stored values back into the lists. Because chosen skips values
 * equal to the live data and render skips texts equal to the list, a render does not echo back as
 * a new write. render also drives the save button and the first-load banner.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.profile.UpdateProfileViewModel

/**
 * Binding of fragment_profile_update_profile (my personal data): each field shows its view-model
 * value and writes what is typed into it (and into the field's input value), the birth-date lists
 * write the day, month and year chosen, "Guardar" follows saveEnabled, the loading banner goes when
 * the profile has been got, and the hidden reset button drops what was typed.
 */
class FragmentProfileUpdateProfileBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    /** The included banner: its container shows while the profile is got for the first time. */
    class BannerLayout(root: View) {
        val bannerContainer: LinearLayout = root.findViewById(R.id.bannerContainer)
    }

    /** The included actions: the save button. */
    class ActionsLayout(root: View) {
        val confirmButton: Button = root.findViewById(R.id.confirmButton)
    }

    val backButton: ImageView = root.findViewById(R.id.backButton)
    val editButton: TextView = root.findViewById(R.id.editButton)
    val cancelButton: TextView = root.findViewById(R.id.cancelButton)
    val resetButton: View = root.findViewById(R.id.resetButton)
    val bannerLayout = BannerLayout(root.findViewById(R.id.bannerLayout))
    val actionsLayout = ActionsLayout(root.findViewById(R.id.actionsLayout))
    val CustomEditTextNombres: TextInputLayout = root.findViewById(R.id.CustomEditTextNombres)
    val CustomEditTextApellidos: TextInputLayout = root.findViewById(R.id.CustomEditTextApellidos)
    val CustomEditTextTipoDoc: TextInputLayout = root.findViewById(R.id.CustomEditTextTipoDoc)
    val CustomEditTextNumeroDoc: TextInputLayout = root.findViewById(R.id.CustomEditTextNumeroDoc)
    val CustomEditTextCorreo: TextInputLayout = root.findViewById(R.id.CustomEditTextCorreo)
    val CustomEditTextNumeroTelefono: TextInputLayout = root.findViewById(R.id.CustomEditTextNumeroTelefono)
    val CustomEditTextFechaNac: TextInputLayout = root.findViewById(R.id.CustomEditTextFechaNac)
    val birthDateLabel: TextView = root.findViewById(R.id.birthDateLabel)
    val editBirthDateButton: TextView = root.findViewById(R.id.editBirthDateButton)
    val birthDateSelector: LinearLayout = root.findViewById(R.id.birthDateSelector)
    val dayDropdown: MaterialAutoCompleteTextView = root.findViewById(R.id.dayDropdown)
    val monthDropdown: MaterialAutoCompleteTextView = root.findViewById(R.id.monthDropdown)
    val yearDropdown: MaterialAutoCompleteTextView = root.findViewById(R.id.yearDropdown)
    val ageErrorText: TextView = root.findViewById(R.id.ageErrorText)

    /**
     * Private, unlike the sibling bindings; it is set only through setViewModel, which also
     * rebinds.
     */
    private var viewModel: UpdateProfileViewModel? = null

    fun setViewModel(value: UpdateProfileViewModel?) {
        viewModel = value
        bindViewModel()
    }

    init {
        // editText!! throws at construction if a TextInputLayout holds no edit text. The trailing
        // lambda writes the text it is given into the matching input live data.
        twoWay(CustomEditTextNombres.editText!!, { viewModel?.idUser }) { viewModel?.nameInput?.value = it }
        twoWay(CustomEditTextApellidos.editText!!, { viewModel?.personalEmail }) { viewModel?.lastNameInput?.value = it }
        twoWay(CustomEditTextNumeroTelefono.editText!!, { viewModel?.personalCellPhone }) { viewModel?.phoneInput?.value = it }
        twoWay(CustomEditTextNumeroDoc.editText!!, { viewModel?.company }) { viewModel?.documentInput?.value = it }
        twoWay(CustomEditTextCorreo.editText!!, { viewModel?.workerIdentifier }) { viewModel?.emailInput?.value = it }
        // These two get no writer lambda, so no input live data receives their text here.
        twoWay(CustomEditTextTipoDoc.editText!!, { viewModel?.documentType })
        twoWay(CustomEditTextFechaNac.editText!!, { viewModel?.birthDate })
        // A list's choice is written; its text cleared while the day list is rebuilt is not.
        chosen(dayDropdown) { viewModel?.day }
        chosen(monthDropdown) { viewModel?.month }
        chosen(yearDropdown) { viewModel?.year }
        // The lists' own live data are observed too, so a value set in the view model reaches the
        // lists through render.
        observe { viewModel?.day }
        observe { viewModel?.month }
        observe { viewModel?.year }
        observe { viewModel?.saveEnabled }
        observe { viewModel?.isFetchingProfile }
        // Clearing typed values is left to resetInputs; the binding changes no view here.
        resetButton.setOnClickListener { viewModel?.resetInputs() }
    }

    private fun chosen(view: MaterialAutoCompleteTextView, value: () -> androidx.lifecycle.MutableLiveData<String>?) {
        view.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString().orEmpty()
                // A missing model or live data leaves the choice unwritten.
                val liveData = value() ?: return
                // Equal text is skipped, so render's own setText makes no write: render puts "12"
                // into the day list, afterTextChanged finds "12" already stored and does nothing.
                if (text.isNotEmpty() && liveData.value != text) liveData.value = text
            }
        })
    }

    override fun render() {
        val model = viewModel ?: return
        listOf(dayDropdown to model.day, monthDropdown to model.month, yearDropdown to model.year).forEach { (view, value) ->
            val text = value.value
            // A null or empty stored value leaves the list's text as it is. setText with false
            // skips filtering, so writing the value opens no suggestion popup.
            if (!text.isNullOrEmpty() && view.text.toString() != text) view.setText(text, false)
        }
        // Disabled unless saveEnabled is exactly true; a null value also disables it.
        actionsLayout.confirmButton.isEnabled = model.saveEnabled.value == true
        // Only an explicit false hides the banner, and render never shows it again.
        if (model.isFetchingProfile.value == false) bannerLayout.bannerContainer.visibility = View.GONE
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentProfileUpdateProfileBinding(bindingComponent, view)
    }
}
