/*
 * Connects the send-OTP screen's views to an AlternativeLoginSendOtpViewModel. The views are
 * looked up once at construction, and init wires the phone field two-way and registers the country
 * code and the loading flag. render copies the current view model's state into the views.
 * Assigning viewModel runs bindViewModel again, and the registered lambdas read viewModel each
 * time they run, so they follow whichever instance is set.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.databinding.DataBindingComponent
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.syverio.appcompania.R

/**
 * Binding of fragment_alternative_login_send_otp: the country code (on its selector and before the
 * number), the cellphone typed (phone) and the spinner while the account is looked up.
 */
class FragmentAlternativeLoginSendOtpBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val ibInfo: ImageButton = root.findViewById(R.id.ibInfo)
    val btCountrySelector: Button = root.findViewById(R.id.btCountrySelector)
    val countryCodeTextInputLayout: TextInputLayout = root.findViewById(R.id.countryCodeTextInputLayout)
    val etPhone: TextInputEditText = root.findViewById(R.id.etPhone)
    val btNext: Button = root.findViewById(R.id.btNext)
    val pbLoading: ProgressBar = root.findViewById(R.id.pbLoading)

    var viewModel: AlternativeLoginSendOtpViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        // The trailing lambda clears the error on the country-code layout. The view model is
        // reached through a lambda, so it resolves to whatever viewModel holds at the moment
        // twoWay evaluates it.
        twoWay(etPhone, { viewModel?.phone }) { countryCodeTextInputLayout.error = null }
        observe { viewModel?.countryCode }
        observe { viewModel?.isLoading }
    }

    override fun render() {
        val vm = viewModel ?: return
        // A null country code becomes empty text. The selector button and the field prefix are set
        // from the same value, so they always show the same code.
        val code = vm.countryCode.value.orEmpty()
        btCountrySelector.text = code
        countryCodeTextInputLayout.prefixText = code
        // Only an explicit true counts as loading. A null isLoading leaves the spinner gone and
        // Next enabled. While loading, Next is disabled so it can't be tapped during the lookup.
        val loading = vm.isLoading.value == true
        pbLoading.visibility = if (loading) View.VISIBLE else View.GONE
        btNext.isEnabled = !loading
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentAlternativeLoginSendOtpBinding(bindingComponent, view)
    }
}
