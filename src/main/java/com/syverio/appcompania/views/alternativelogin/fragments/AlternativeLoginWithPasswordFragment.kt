/*
 * Drives the identification-and-password login screen. `onCreate` asynchronously reads the
 * cellphone and identification maximum lengths from a Firestore config document into
 * `cellphoneMaxLength` and `identificationMaxLength`, and shows a toast if the document has no
 * data. `onCreateView` binds the view model, wires the help, WhatsApp and Next actions, and
 * observes view-model LiveData. Those observers enable Next, show errors and the progress bar, set
 * hints, and open the forgotten-password dialog. `onResume` and `onDestroyView` clear field
 * errors, and `onDestroyView` also empties the view model's inputs so a recreated view starts
 * blank.
 */
package com.syverio.appcompania.views.alternativelogin.fragments

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.initialaccess.LoginWithPasswordViewModel
import com.google.firebase.firestore.FirebaseFirestore
import unnamed.BaseAlternativeLoginFragment
import unnamed.FragmentAlternativeLoginWithPasswordBinding
import unnamed.MatomoTrackerUtils
import unnamed.Screen

class AlternativeLoginWithPasswordFragment : BaseAlternativeLoginFragment() {
    val viewModel: LoginWithPasswordViewModel by viewModels()
    private val tracker = MatomoTrackerUtils()
    lateinit var binding: FragmentAlternativeLoginWithPasswordBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = requireContext()
        val db = FirebaseFirestore.getInstance()
        val configCollection = db.collection("appConfig")
        val docRef = configCollection.document("documentLengthsConfig")
        // Only a success listener is attached. Until the read completes, and whenever it fails,
        // the two length fields keep their earlier values.
        docRef.get().addOnSuccessListener {
            val currentDoc = it.data
            if (currentDoc != null) {
                // Casting to `Number` before calling `toLong` accepts stored values whether
                // Firestore returns them as `Long` or `Double`.
                cellphoneMaxLength = (currentDoc[Constants.CELLPHONE] as Number).toLong()
                identificationMaxLength = (currentDoc[Constants.IDENTIFICATION] as Number).toLong()
            } else {
                val toast = Toast.makeText(context, "Documento longitudes no existe", Toast.LENGTH_SHORT)
                toast.show()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        tracker.trackScreenView(viewModel, Screen.ALTERNATIVE_LOGIN_WITH_PASSWORD_FRAGMENT)
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_alternative_login_with_password, container, false)
        binding.viewModel = viewModel
        binding.btHelp.setOnClickListener { navigateToTooltip(TooltipId.ID_TOOLTIP_INIT_WHATSAPP) }
        binding.ivWhatsapp.setOnClickListener { navigateToWhatsapp() }
        binding.tvWhatsapp.setOnClickListener { navigateToWhatsapp() }
        binding.btNext.setOnClickListener { validateLoginInput(CheckInputFragment.Mode.PASSWORD) }

        // Next is enabled only when both edit texts are non-empty. For example, identification
        // "123" with an empty password leaves the button disabled.
        viewModel.identification.observe(viewLifecycleOwner) {
            binding.btNext.isEnabled = !binding.etIdentification.text.isNullOrEmpty() && !binding.etPassword.text.isNullOrEmpty()
        }
        // This observer checks the emitted password together with the identification edit text, so
        // typing in either field re-evaluates the button.
        viewModel.currentPassword.observe(viewLifecycleOwner) { binding.btNext.isEnabled = it.isNotEmpty() && !binding.etIdentification.text.isNullOrEmpty() }
        viewModel.idTypeString.observe(viewLifecycleOwner) {
            binding.tvIdledittext.hint = getString(it)
        }
        viewModel.loginTokenValidationError.observe(viewLifecycleOwner) { binding.clPassword.error = it }
        viewModel.isLoading.observe(viewLifecycleOwner) {
            // `isLoading` carries an `Int` visibility value, not a boolean, and is assigned
            // directly.
            binding.pbValidating.visibility = it
        }
        viewModel.enablePassword.observe(viewLifecycleOwner) {
            // When enabled, the hint shows "$ " followed by `lastCardDigits`; otherwise it shows
            // the generic prompt.
            binding.clPassword.hint = if (it) "$ ${viewModel.lastCardDigits}" else "Ingresar la clave"
            binding.clPassword.isEnabled = it
        }
        viewModel.resetPassword.observe(viewLifecycleOwner) { binding.etPassword.setText("") }
        viewModel.validatedIdentficationType.observe(viewLifecycleOwner) { binding.idCountrySelector.setText(it) }
        viewModel.identificationIdTypeError.observe(viewLifecycleOwner) { binding.idTypeTextInputLayout.error = it }
        // A country-code error clears the selected country code rather than showing a message.
        viewModel.countryCodeError.observe(viewLifecycleOwner) { viewModel.selectedCountryCodePassword.value = null }
        viewModel.showForgottenPasswordError.observe(viewLifecycleOwner) {
            // The dialog opens only when `getContentIfNotHandled` returns non-null.
            if (it.getContentIfNotHandled() != null) {
                val currentIdType = viewModel.idTypeString.value
                val recreate = requireContext()
                val dialog = AlertDialog.Builder(recreate)
                dialog.setTitle("Contraseña olvidada")
                // ID types `forgot_password_id_type_01` and `forgot_password_id_type_09` get the
                // `forgot_password_error_01` text; any other value, including `null`, gets
                // `forgot_password_error_02`.
                val shouldDisable = currentIdType == R.string.forgot_password_id_type_01 || currentIdType == R.string.forgot_password_id_type_09
                val bottomTextRes = if (shouldDisable) R.string.forgot_password_error_01 else R.string.forgot_password_error_02
                val bottomText = requireContext().getString(bottomTextRes)
                dialog.setMessage(bottomText)
                // Retry simulates a tap on the ID type selector so the user can pick again.
                dialog.setPositiveButton("Reintentar") { _, _ -> binding.idCountrySelector.performClick() }
                dialog.setNeutralButton("Ir a WhatsApp") { _, _ -> viewModel.closePasswordSuccess() }
                dialog.show()
            }
        }
        viewModel.errorMessage.observe(viewLifecycleOwner) {
            Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
        }

        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Clears stale input state for fields that are empty
        if (viewModel.currentPassword.value.isNullOrEmpty()) {
            binding.clPassword.clearError()
        }
        if (viewModel.identification.value.isNullOrEmpty()) {
            binding.tilCountrySelector.clearError()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view model outlives the view, so these inputs are cleared here; otherwise a
        // recreated view would be bound to the old identification and password.
        viewModel.currentPassword.setValue("")
        viewModel.identification.setValue("")
        binding.clPassword.clearError()
        binding.tilCountrySelector.clearError()
    }

    fun updateSubmitButton(text: String?) {
        if (!text.isNullOrEmpty()) {
            // Submit is enabled only when both input layouts report `isValid()`.
            viewModel.isSubmitEnabled.setValue(binding.tilCountrySelector.isValid() && binding.clPassword.isValid())
        } else {
            // An empty text posts `false`, which is delivered on a later main-thread pass instead
            // of immediately like the `setValue` above.
            viewModel.isSubmitEnabled.postValue(false)
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

}
