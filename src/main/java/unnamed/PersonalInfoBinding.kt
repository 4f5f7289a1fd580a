/*
 * Looks up the wallet form's views once from the root view and fills them from a
 * PersonalInfoViewModel. Assigning viewModel stores it and then calls bindViewModel. render copies
 * the profile's name and phone, the document type and number, the city and the loading state into
 * the views. The address, city name and loading values are handed to the base class in init as
 * lambdas that read viewModel when they are called.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.doOnAttach
import androidx.databinding.DataBindingComponent
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.wallet.PersonalInfoViewModel

/**
 * Binding of fragment_personal_information, the wallet's personal-data form: the client's name,
 * phone and document from the profile, the birth date (day, month, year), the city picked in the
 * cities list, the address (bound both ways), the referral code, the two consents, the rules link
 * and "Crear billetera"; the loading bar follows the view model.
 */
class PersonalInfoBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    /**
     * Every id here must exist in the view given to the constructor. Otherwise findViewById
     * returns null, and assigning that to a non-null field makes building the binding fail.
     */
    val fmlBackPersonalInfoWallet: View = root.findViewById(R.id.fmlBackPersonalInfoWallet)
    val txtNameWallet: TextView = root.findViewById(R.id.txtNameWallet)
    val txtPhoneWallet: TextView = root.findViewById(R.id.txtPhoneWallet)
    val lytTypeDocumentWalletPersonalInfo: View = root.findViewById(R.id.lytTypeDocumentWalletPersonalInfo)
    val cmbTypeDocumentWalletPersonalInfo: TextView = root.findViewById(R.id.cmbTypeDocumentWalletPersonalInfo)
    val txtDocumentNumberWallet: TextView = root.findViewById(R.id.txtDocumentNumberWallet)
    val cmbDateBirthDayWallet: MaterialAutoCompleteTextView = root.findViewById(R.id.cmbDateBirthDayWallet)
    val cmbDateBirthMonthWallet: MaterialAutoCompleteTextView = root.findViewById(R.id.cmbDateBirthMonthWallet)
    val cmbDateBirthYearWallet: MaterialAutoCompleteTextView = root.findViewById(R.id.cmbDateBirthYearWallet)
    val lytCityWallet: View = root.findViewById(R.id.lytCityWallet)
    val txtCityWallet: TextView = root.findViewById(R.id.txtCityWallet)
    val edtAddressWallet: EditText = root.findViewById(R.id.edtAddressWallet)
    val lblReferredCodeWallet: TextView = root.findViewById(R.id.lblReferredCodeWallet)
    val lytReferredCodeWallet: View = root.findViewById(R.id.lytReferredCodeWallet)
    val txtReferredCodeWallet: TextView = root.findViewById(R.id.txtReferredCodeWallet)
    val tcPersonalInfoWallet: CheckBox = root.findViewById(R.id.tcPersonalInfoWallet)
    val tcPhotographyWallet: CheckBox = root.findViewById(R.id.tcPhotographyWallet)
    val lblReglamentoConditions: TextView = root.findViewById(R.id.lblReglamentoConditions)
    val lblSubmitPersonalInfoWallet: Button = root.findViewById(R.id.lblSubmitPersonalInfoWallet)
    val progressPersonalInfoWallet: ProgressBar = root.findViewById(R.id.progressPersonalInfoWallet)

    var viewModel: PersonalInfoViewModel? = null
        set(value) {
            // The field is set before bindViewModel runs, so anything that reads viewModel during
            // that call sees the new model.
            field = value
            bindViewModel()
        }

    init {
        // These lambdas read viewModel each time they are called. They can be registered here
        // before any model is set, and they give null until one is.
        twoWay(edtAddressWallet, { viewModel?.address })
        observe { viewModel?.cityName }
        observe { viewModel?.loadingVisible }
        // The bound values are observed while the screen's view lives.
        root.doOnAttach { lifecycleOwner = it.findViewTreeLifecycleOwner() }
    }

    override fun render() {
        // With no model set, the views keep whatever they already show.
        val model = viewModel ?: return
        val profile = model.userProfile
        // Null parts are dropped before joining. A first name "A" with no last name gives "A", and
        // no profile gives an empty name.
        txtNameWallet.text = listOfNotNull(profile?.firstName, profile?.lastName).joinToString(" ")
        txtPhoneWallet.text = profile?.phone.orEmpty()
        cmbTypeDocumentWalletPersonalInfo.text = model.documentType
        txtDocumentNumberWallet.text = model.documentNumber
        txtCityWallet.text = model.city
        // Only a value of exactly true shows the bar; false or a value not yet set hides it.
        progressPersonalInfoWallet.visibility = if (model.loadingVisible.value == true) View.VISIBLE else View.GONE
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = PersonalInfoBinding(bindingComponent, view)
    }
}
