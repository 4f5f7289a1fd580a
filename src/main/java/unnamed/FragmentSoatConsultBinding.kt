/*
 * Binds the SOAT consult form: the document number and plate fields are tied both ways to the view
 * model, and render shows the consult error and picks the button's label. The orders, error and
 * state results are observed, so each change re-renders; setting viewModel rebinds.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.syverio.appcompania.R
import com.syverio.appcompania.databinding.ToolbarGenericBinding
import com.syverio.appcompania.views.utilities.CustomEditText

/**
 * Binding of fragment_soat_consult: document type, number and plate (bound both ways to the view
 * model), the consult's error, and the button, which reads "Guardar y ver" once the SOAT is here.
 */
class FragmentSoatConsultBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    /**
     * The generic toolbar is bound onto the included view; its title is set once in init.
     */
    val toolbar: ToolbarGenericBinding = ToolbarGenericBinding.bind(root.findViewById(R.id.toolbar))
    val documentTypeLayout: TextInputLayout = root.findViewById(R.id.documentTypeLayout)
    val documentTypeDropdown: MaterialAutoCompleteTextView = root.findViewById(R.id.documentTypeDropdown)
    val documentNumberLayout: CustomEditText = root.findViewById(R.id.documentNumberLayout)
    val documentNumberInput: TextInputEditText = root.findViewById(R.id.documentNumberInput)
    val plateInput: TextInputEditText = root.findViewById(R.id.plateInput)
    val errorText: TextView = root.findViewById(R.id.errorText)
    val searchButton: Button = root.findViewById(R.id.searchButton)

    var viewModel: ConsultSoatViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        toolbar.setTitle(root.context.getString(R.string.soat_consult_title))
        // The document type is not bound here; only the number and the plate take part.
        twoWay(documentNumberInput, { viewModel?.documentNumber })
        twoWay(plateInput, { viewModel?.plate })
        observe { viewModel?.ordersResult }
        observe { viewModel?.errorResult }
        observe { viewModel?.stateResult }
    }

    override fun render() {
        val model = viewModel ?: return
        val error = model.errorResult.value.orEmpty()
        errorText.text = error
        // An empty or null error hides the text and its space.
        errorText.visibility = if (error.isEmpty()) View.GONE else View.VISIBLE
        searchButton.setText(
            when {
                model.stateResult.value == true -> R.string.soat_consulting
                model.isReady() -> R.string.soat_save_and_see
                else -> R.string.soat_consult
            }
        )
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentSoatConsultBinding(bindingComponent, view)
    }
}
