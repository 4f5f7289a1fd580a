package com.syverio.appcompania.views.initialaccess.fragments

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.initialaccess.LoginWithPasswordViewModel
import dagger.hilt.android.AndroidEntryPoint
import unnamed.FirebaseAnalyticsHelper
import unnamed.BaseAccessFragment
import unnamed.FragmentAuthenticationLoginWithPasswordBinding
import unnamed.LoginAnalyticsEvent
import unnamed.Screen
import unnamed.ScreenTracker

@AndroidEntryPoint(BaseAccessFragment::class)
class LoginWithPasswordFragment : Hilt_LoginWithPasswordFragment() {
    /**
     * Assigned in onCreateView, so any use before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentAuthenticationLoginWithPasswordBinding
    private val screenTracker = ScreenTracker()
    lateinit var firebaseAnalytics: FirebaseAnalyticsHelper
    lateinit var loginAnalyticsEvent: LoginAnalyticsEvent

    private val viewModel: LoginWithPasswordViewModel by viewModels()

    //ESTA FUNCIÓN CONTROLA SI EL BOTÓN DE INGRESAR DEBE ESTAR HABILITADO O NO
    fun updateSubmitEnabled(value: String?) {
        if (!value.isNullOrEmpty()) {
            //SI LOS CAMPOS DE MAIL Y PASSWORD SON VÁLIDOS, HABILITAMOS EL INGRESAR
            viewModel.G.setValue(binding.ingresarViaPassword.validate() && binding.ingresarLayoutPassword.validate())
        } else {
            //SIN VALOR, LO DESHABILITAMOS
            viewModel.G.postValue(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // ANALYTIC FIREBASE
        screenTracker.track(viewModel, Screen.LOGING_WITH_PASSWORD_FRAGMENT)
        // Both analytics helpers are rebuilt each time the view is created, including when it is
        // restored from the back stack.
        firebaseAnalytics = FirebaseAnalyticsHelper(requireContext())
        loginAnalyticsEvent = LoginAnalyticsEvent(requireContext())
        firebaseAnalytics.logScreenView("Ingresar con correo y contrase\u00f1a", "Access Fragment", "Login")
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_authentication_login_with_password,
            container, false
        )
        binding.viewModel = viewModel

        // The current fragment arguments are forwarded unchanged to the recovery destination, and
        // the event is logged only after navigate returns.
        binding.ingresarViaOlvidePassword.setOnClickListener { v: View? ->
            val navController = Navigation.findNavController(v!!)

            navController.navigate(
                R.id.action_ingresar_password_to_recovery_email,
                arguments
            )
            loginAnalyticsEvent.logForgotPasswordEvent()
        }

        // Each observer passes only the value that changed, so an empty value posts false even
        // when the other field is filled.
        viewModel.E.observe(viewLifecycleOwner, { user: String ->
            updateSubmitEnabled(user)
        })

        viewModel.F.observe(viewLifecycleOwner, { password: String ->
            updateSubmitEnabled(password)
        })

        // Only L sets the button's enabled state. updateSubmitEnabled writes G, not the button.
        viewModel.L.observe(viewLifecycleOwner, Observer { isSubmitEnabled ->
            binding.ingresarBotonIngresar.isEnabled = isSubmitEnabled
        })

        // A non-empty message disables submit and shows a dialog. A null or empty value is
        // ignored, so clearing the message does not re-enable the button.
        viewModel.N.observe(viewLifecycleOwner, Observer { errorMessage ->
            if (errorMessage.isNullOrEmpty().not()) {
                binding.ingresarBotonIngresar.isEnabled = false
                AlertDialog.Builder(requireContext())
                    .setTitle(getString(R.string.alert_error))
                    .setMessage(errorMessage)
                    .show()
            }
        })

        viewModel.O.observe(viewLifecycleOwner, Observer { isVisible ->
            if (!isVisible) {
                binding.ingresarContenedorBotones.visibility = View.GONE
            } else {
                binding.ingresarContenedorBotones.visibility = View.VISIBLE
            }
        })

        // When true, the first field is locked, dimmed to 30% opacity and filled with K's current
        // value, focus moves to the password layout, and the link text switches. When false, only
        // the enabled state, opacity and link text are restored; the field keeps its text.
        viewModel.H.observe(viewLifecycleOwner, Observer { isVisible ->
            if (isVisible) {
                binding.ingresarViaOlvidePassword.text =
                    getString(R.string.autenticacion_initial_access_button_olvide_usuario)
                binding.ingresarViaPassword.isEnabled = false
                binding.ingresarViaPassword.alpha = 0.3f
                binding.ingresarViaPassword.setText(viewModel.K.value)
                binding.ingresarLayoutPassword.requestFocus()
            } else {
                binding.ingresarViaOlvidePassword.text =
                    getString(R.string.autenticacion_initial_access_button_olvide)
                binding.ingresarViaPassword.isEnabled = true
                binding.ingresarViaPassword.alpha = 1f
            }
        })

        // Only a true value starts login, and it reads the text in both fields rather than
        // view-model values.
        viewModel.P.observe(viewLifecycleOwner, { isPasswordMatch ->
            if (isPasswordMatch) {
                viewModel.loginWithPassword(
                    binding.ingresarViaPassword.text.toString(),
                    binding.ingresarLayoutPassword.text.toString()
                )
            }
        })

        viewModel.M.observe(viewLifecycleOwner, Observer { newVersion ->
            if (newVersion) {
                AlertDialog.Builder(requireContext())
                    .setMessage(viewModel.N.value)
                    .show()
            }
        })

        // J gets the same disable-and-dialog handling as N.
        viewModel.J.observe(viewLifecycleOwner, Observer { errorMessage ->
            if (errorMessage.isNullOrEmpty().not()) {
                binding.ingresarBotonIngresar.isEnabled = false
                AlertDialog.Builder(requireContext())
                    .setTitle(getString(R.string.alert_error))
                    .setMessage(errorMessage)
                    .show()
            }
        })

        viewModel.Q.observe(viewLifecycleOwner, Observer { isEnabled ->
            if (isEnabled) {
                viewModel.clearSession()
            }
        })

        // An empty value is skipped here instead of disabling submit.
        viewModel.I.observe(viewLifecycleOwner, Observer { userType ->
            if (!userType.isNullOrEmpty()){
                updateSubmitEnabled(userType)
            }
        })


        // Without a lifecycle owner, LiveData used in the layout's binding expressions would not
        // update the views.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view model outlives the view, so these values are emptied here to make a rebuilt
        // view start blank.
        viewModel.F.setValue("")
        viewModel.E.setValue("")
        binding.ingresarLayoutPassword.resetState()
        binding.ingresarViaPassword.resetState()
    }
    override fun onResume() {
        super.onResume()
        val password = viewModel.F.value
        // An empty value means the field was cleared or never filled, so its validation state is
        // reset on every resume.
        if (password.isNullOrEmpty()){
            binding.ingresarLayoutPassword.resetState()
        }

        val emailOrDni = viewModel.E.value
        if (emailOrDni.isNullOrEmpty()){
            binding.ingresarViaPassword.resetState()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    companion object {
        const val DEFAULT_FLAG = 0
    }
}
