/*
 * Drives a new-password screen in the alternative login flow. onCreate hands the navigation
 * arguments to NewPasswordViewModel. onCreateView inflates the data-bound layout, logs a page
 * view, clears both password fields and hides the inputs until a button or focus reveals them
 * through fadeIn. Edits in the confirm field call validateForm, which combines the password layout
 * check, the view model's equality test and termsAccepted, and writes the result to isFormValid.
 * LiveData observers turn view model output into field errors, border colours and snackbars, and a
 * successful passwordChanged opens the terms screen after a delay.
 */
package com.syverio.appcompania.views.alternativelogin.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.initialaccess.NewPasswordViewModel
import unnamed.AlternativeLoginNewPasswordFragmentArgs
import unnamed.AnalyticsLogger
import unnamed.BaseLoginFragment
import unnamed.BundleBuilder
import unnamed.Coroutines
import unnamed.FragmentAlternativeLoginNewPasswordBinding
import unnamed.Screen

class AlternativeLoginNewPasswordFragment : BaseLoginFragment() {

    lateinit var binding: FragmentAlternativeLoginNewPasswordBinding
    /**
     * Screen tracking helper, called once per onCreateView with the view model and this screen's
     * Screen value.
     */
    private val analytics = Coroutines()
    private val viewModel: NewPasswordViewModel by viewModels()
    /**
     * Lets the success observer skip the first value it receives. It is a fragment field, so it
     * stays false when the view is recreated while the fragment instance survives.
     */
    private var firstCreate = true



    /**
     * Makes the view visible but fully transparent, then animates alpha to 1 over 300 ms. The end
     * listener sets VISIBLE again, so the view is left shown when the fade ends.
     */
    fun fadeIn(view: View) {
        view.alpha = 0f
        view.visibility = View.VISIBLE

        view.animate()
            .alpha(1f)
            .setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    view.visibility = View.VISIBLE
                }
            })

    }

    /**
     * Returns true only when the password layout reports valid, the confirm field is non-empty and
     * equal to the password, and terms are accepted. The manual flag decides whether confirm
     * errors are shown, so silent checks while typing add no error. For example, a valid password,
     * a matching confirm and termsAccepted true give true, while an empty confirm gives false
     * whatever else holds.
     */
    fun validateForm(manual: Boolean): Boolean {
       var passFormValid = binding.passwordLayout.isValid()

        val equal = viewModel.arePasswordsEqual()

        if (viewModel.confirmPassword.value.isNullOrEmpty()) {
            if (manual) binding.confirmLayout.setError("Campo obligatorio")
           passFormValid = false
        } else if (!equal) {
            if ((viewModel.confirmPassword.value ?: "").isNotEmpty()) {
                if (manual) binding.confirmLayout.setError("las contraseñas no coinciden")
            } else {
                binding.confirmLayout.error = null
            }
        } else {
            binding.confirmLayout.error = null
        }

        // The !! requires termsAccepted to hold a value before validation runs; a null here
        // throws.
        val terms = viewModel.termsAccepted.value!!
        val formValid = terms && passFormValid && equal
        // The result is written to the view model as well as returned.
        viewModel.isFormValid.value = formValid
        return formValid
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // vssCookie goes to initialize, and email seeds the view model's email before any view
        // exists.
        val args: AlternativeLoginNewPasswordFragmentArgs by navArgs()

        viewModel.initialize(args.vssCookie)

        viewModel.email.value = args.email

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        analytics.track(viewModel, Screen.ALTERNATIVE_LOGIN_NEW_PASSWORD_FRAGMENT)
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_alternative_login_new_password, container, false, null
        )

        binding.viewModel = viewModel

        // Page view analytics event
        val context = requireContext()
        val screenName = getString(R.string.analytics_firebase_new_password_name)
        val previousScreen = getString(R.string.analytics_firebase_login_password_name)
        val flow = getString(R.string.analytics_firebase_login_name)
        val pageView = BundleBuilder.of("event_name", "pageview", "screen_name", screenName)
        pageView.putString("previous_screen", previousScreen)
        AnalyticsLogger.logEvent(pageView, "flow", flow, context, "pageview", pageView)

        // Each new view starts with empty passwords, hidden inputs and no errors. The empty
        // confirmPassword also keeps the message observer's !! from failing.
        viewModel.password.value = ""
        viewModel.confirmPassword.value = ""
        binding.passwordLayout.visibility = View.GONE
        binding.confirmLayout.visibility = View.GONE
        binding.errorText.visibility = View.GONE
        binding.passwordLayout.error = null
        binding.confirmLayout.error = null

        binding.infoButton.setOnClickListener {
            findNavController().navigate(AlternativeLoginNewPasswordFragmentDirections.actionAlternativeLoginNewPasswordFragmentToAlternativeLoginTermsFragment())
        }

        // helpButton, showPasswordButton and nextButton each reveal the two inputs and the error
        // text with a fade; backButton hides them again without animation.
        binding.helpButton.setOnClickListener {
            binding.passwordLayout.visibility = View.VISIBLE
            binding.confirmLayout.visibility = View.VISIBLE
            binding.errorText.visibility = View.VISIBLE
            fadeIn(binding.passwordLayout)
            fadeIn(binding.confirmLayout)
            fadeIn(binding.errorText)
        }

        binding.showPasswordButton.setOnClickListener {
            binding.passwordLayout.visibility = View.VISIBLE
            binding.confirmLayout.visibility = View.VISIBLE
            binding.errorText.visibility = View.VISIBLE
            fadeIn(binding.passwordLayout)
            fadeIn(binding.confirmLayout)
            fadeIn(binding.errorText)
        }

        binding.nextButton.setOnClickListener {
            binding.passwordLayout.visibility = View.VISIBLE
            binding.confirmLayout.visibility = View.VISIBLE
            binding.errorText.visibility = View.VISIBLE
            fadeIn(binding.passwordLayout)
            fadeIn(binding.confirmLayout)
            fadeIn(binding.errorText)
        }

        binding.backButton.setOnClickListener{
            binding.passwordLayout.visibility = View.GONE
            binding.confirmLayout.visibility = View.GONE
            binding.errorText.visibility = View.GONE
        }

        // Focusing the password input reveals the fields and puts a fixed mismatch text in
        // errorText. The validationError observer later decides whether errorText stays visible.
        binding.passwordLayout.setOnFocusChangeListener { _, isFocused ->
            if (isFocused) {
                binding.passwordLayout.visibility = View.VISIBLE
                binding.confirmLayout.visibility = View.VISIBLE
                binding.errorText.visibility = View.VISIBLE

                binding.errorText.text = "Las contraseñas no coinciden"

                fadeIn(binding.errorText)
                fadeIn(binding.passwordLayout)
                fadeIn(binding.confirmLayout)

            }
        }

        viewModel.termsAccepted.observe(viewLifecycleOwner, Observer { accepted ->
        })

        viewModel.loading.observe(viewLifecycleOwner, Observer { loading ->
        })

        // Only errors prefixed with PASS: are shown, on the password layout, with the prefix and
        // surrounding spaces removed. For example "PASS: too short" shows "too short". Other
        // messages are ignored here.
        viewModel.error.observe(viewLifecycleOwner) { message ->
            if (message != null) {
                if (message.startsWith("PASS:")) {
                    val msg = message.removePrefix("PASS:").trim()
                    binding.passwordLayout.showError(msg)
                    return@observe
                }
            }
        }

        // A null message shows the positive snackbar and any other message a negative one. The
        // first value this observer receives only clears firstCreate.
        viewModel.success.observe(viewLifecycleOwner, Observer { message ->
            if(!firstCreate) {
                if (message != null) {
                    snackbarNegative(message)
                } else {
                    snackbarPositive("Contraseña actualizada con éxito")
                }
            }
            firstCreate = false
        })

        // Runs only when the confirm field has text. A blank msg gives both layouts the success
        // colour. Any other msg is shown on the password layout, the confirm layout gets an empty
        // error, both turn the error colour, and termsAccepted is reset to false, so validateForm
        // returns false until terms are accepted again.
        viewModel.message.observe(viewLifecycleOwner, Observer { msg ->
            if(viewModel.confirmPassword.value!!.isNotEmpty()) {

                if (msg.isNullOrBlank()) {
                    binding.passwordLayout.showError(null)
                    binding.passwordLayout.setBorderColor(R.color.successColorDark)
                    binding.confirmLayout.showError(null)
                    binding.confirmLayout.setBorderColor(R.color.successColorDark)
                } else {
                    viewModel.termsAccepted.value = false
                    binding.passwordLayout.showError(msg)
                    binding.confirmLayout.showError("")
                    binding.passwordLayout.setBorderColor(R.color.errorColorDark)
                    binding.confirmLayout.setBorderColor(R.color.errorColorDark)
                }



            }
        })

        viewModel.passwordRules.observe(viewLifecycleOwner) { rules ->
        }
        // errorText is visible exactly while validationError holds non-empty text. The focus
        // listeners below set it to null, which hides it.
        viewModel.validationError.observe(viewLifecycleOwner, Observer { errMsg ->
            binding.errorText.visibility = if (errMsg.isNullOrEmpty()) View.GONE else View.VISIBLE

        })

        viewModel.showProgress.observe(viewLifecycleOwner, Observer { visible ->
        })

        binding.progressView.setAnimationEnable(false)

        // A non-null message is a failure shown as a snackbar. A null means the password was
        // changed: after a positive snackbar the terms screen opens 1500 ms later on the main
        // thread. The isAdded check skips navigation if the fragment was removed in the meantime.
        viewModel.passwordChanged.observe(viewLifecycleOwner, Observer { message ->
            if (message != null) {
                snackbarNegative(message)
            } else {
                  snackbarPositive("Contraseña actualizada con éxito")
                Handler(Looper.getMainLooper()).postDelayed({
                    if (isAdded) findNavController().navigate(AlternativeLoginNewPasswordFragmentDirections.actionAlternativeLoginNewPasswordFragmentToAlternativeLoginTermsFragment())
                }, 1500)
              }
        })
        viewModel.password.observe(viewLifecycleOwner) { newPass ->


        }


        binding.confirmLayout.setErrorIconDrawable(null)

        // validateForm(true) shows any confirm errors, and returning false leaves the editor
        // action to its default handling.
        binding.confirmLayout.editText?.setOnEditorActionListener { _, _, _ ->
            validateForm(true)
            false
        }
        // Validates on every edit without showing confirm errors, keeping isFormValid current
        // while typing.
        binding.confirmLayout.editText?.doAfterTextChanged {
            validateForm(false)
        }

        binding.confirmLayout.editText?.setOnFocusChangeListener { _, _ ->
            viewModel.validationError.value = null
        }


        binding.progressView.setOnFocusChangeListener { _, _ ->
            viewModel.validationError.value = null
        }

        // Set before returning so the layout's binding expressions follow LiveData changes for the
        // view's lifetime.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }
}
