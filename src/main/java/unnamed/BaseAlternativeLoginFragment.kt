package unnamed

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputLayout
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.initialaccess.LoginWithPasswordViewModel
import com.syverio.appcompania.views.alternativelogin.fragments.AlternativeLoginWithPasswordFragmentDirections
import com.syverio.appcompania.views.alternativelogin.fragments.CheckInputFragment

/**
 * Base of the alternative login's password screen: the field lengths from Firestore, the login
 * check, help by WhatsApp and the way to recover the password.
 */
abstract class BaseAlternativeLoginFragment : BaseFragment() {

    /** Maximum lengths of a cellphone and of an identification (appConfig/documentLengthsConfig). */
    var cellphoneMaxLength: Long = DEFAULT_CELLPHONE_MAX_LENGTH
    var identificationMaxLength: Long = DEFAULT_IDENTIFICATION_MAX_LENGTH

    /** The screen's view model (the same instance as the screen's own viewModels()). */
    private val loginViewModel: LoginWithPasswordViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.tvForgotPassword)?.setOnClickListener {
            findNavController().navigate(
                AlternativeLoginWithPasswordFragmentDirections.actionAlternativeLoginWithPasswordFragmentToAlternativeLoginRecoverPasswordEmailFragment()
            )
        }
        loginViewModel.openWhatsapp.observe(viewLifecycleOwner) { if (it.getContentIfNotHandled() != null) navigateToWhatsapp() }
    }

    /** Opens the help chat on WhatsApp (or the browser). */
    fun navigateToWhatsapp() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.alternative_login_whatsapp_url)))
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(requireContext(), R.string.error_generic, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Checks the identification (not empty, at most identificationMaxLength) and the password
     * (checked in mode), showing what is wrong under each; when both pass, logs in with them.
     */
    fun validateLoginInput(mode: CheckInputFragment.Mode) {
        val root = view ?: return
        val identificationLayout = root.findViewById<TextInputLayout>(R.id.tilCountrySelector)
        val identificationInput = root.findViewById<EditText>(R.id.etIdentification)
        val passwordLayout = root.findViewById<TextInputLayout>(R.id.clPassword)
        val passwordInput = root.findViewById<EditText>(R.id.etPassword)
        val identification = CheckInputFragment.check(identificationLayout, identificationInput, CheckInputFragment.Mode.PASSWORD, identificationMaxLength)
        val password = CheckInputFragment.check(passwordLayout, passwordInput, mode)
        if (identification != null && password != null) loginViewModel.loginWithPassword(identification, password)
    }

    companion object {
        const val DEFAULT_CELLPHONE_MAX_LENGTH = 10L
        const val DEFAULT_IDENTIFICATION_MAX_LENGTH = 16L
    }
}
