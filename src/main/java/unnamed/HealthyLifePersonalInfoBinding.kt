/*
 * Binds the personal data screen's views to HealthyLifePersonalInfoViewModel. init ties the four
 * dropdowns two ways to day, month, year and gender, and registers the flags and one-shot values
 * that render reads. render enables Continuar only when the form is complete and nothing is
 * loading, and shows the wheel while loading. It also shows each message once as a toast and opens
 * each next screen once. Setting fragment supplies the view's lifecycle owner, and setting
 * viewModel binds the model.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.databinding.DataBindingComponent
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.syverio.appcompania.R
import com.syverio.appcompania.views.healthylife.fragments.HealthyLifePersonalInfoFragment

/**
 * Binding of fragment_healthy_life_personal_info: the birth date (day, month, year) and gender
 * fields bound both ways to the view model, "Continuar" enabled when they are complete, the
 * view model's messages shown and its next screen opened.
 */
class HealthyLifePersonalInfoBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val header = HealthyLifeToolbarBinding(root.findViewById(R.id.header))
    val nextButton: Button = root.findViewById(R.id.nextButton)
    /**
     * nextButtonText is the same Button viewed as a TextView, for setting its label.
     */
    val nextButtonText: TextView = nextButton
    val infoButton: ImageView = root.findViewById(R.id.infoButton)
    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)
    val dayLayout: ErrorTextInputLayout = root.findViewById(R.id.dayLayout)
    val monthLayout: ErrorTextInputLayout = root.findViewById(R.id.monthLayout)
    val yearLayout: ErrorTextInputLayout = root.findViewById(R.id.yearLayout)
    val genderLayout: ErrorTextInputLayout = root.findViewById(R.id.genderLayout)
    val dayDropdown: MaterialAutoCompleteTextView = root.findViewById(R.id.dayDropdown)
    val monthDropdown: MaterialAutoCompleteTextView = root.findViewById(R.id.monthDropdown)
    val yearDropdown: MaterialAutoCompleteTextView = root.findViewById(R.id.yearDropdown)
    val genderDropdown: MaterialAutoCompleteTextView = root.findViewById(R.id.genderDropdown)

    /** The screen: the bound values are observed for as long as its view lives. */
    var fragment: HealthyLifePersonalInfoFragment? = null
        set(value) {
            field = value
            // The view's lifecycle owner is used rather than the fragment itself, because the
            // fragment can outlive its view.
            value?.let { lifecycleOwner = it.viewLifecycleOwner }
        }

    var viewModel: HealthyLifePersonalInfoViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        twoWay(dayDropdown, { viewModel?.day })
        twoWay(monthDropdown, { viewModel?.month })
        twoWay(yearDropdown, { viewModel?.year })
        twoWay(genderDropdown, { viewModel?.gender })
        observe { viewModel?.continueEnabled }
        observe { viewModel?.isLoading }
        observe { viewModel?.message }
        observe { viewModel?.next }
    }

    override fun render() {
        val model = viewModel ?: return
        // Example: with continueEnabled true and isLoading true the button stays disabled, so
        // Continuar cannot be pressed while a save is running.
        nextButton.isEnabled = model.continueEnabled.value == true && model.isLoading.value != true
        progressBar.visibility = if (model.isLoading.value == true) View.VISIBLE else View.GONE
        model.message.value?.let {
            // The message is cleared before the toast, so it is not shown again when render runs
            // for another change.
            model.message.value = null
            Toast.makeText(root.context, it, Toast.LENGTH_LONG).show()
        }
        // Messages are shown even without a fragment, but navigation needs one. Until a fragment
        // is set, the next value waits.
        val screen = fragment ?: return
        model.next.value?.let {
            // The value is cleared before navigating, for the same reason the message is cleared.
            model.next.value = null
            screen.findNavController().navigate(it)
        }
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = HealthyLifePersonalInfoBinding(bindingComponent, view)
    }
}
