/*
 * Collects a new password and its confirmation for the user passed in through navigation
 * arguments, then submits it through NewPasswordViewModel. onCreate loads those arguments into the
 * view model before any view exists. onCreateView hides both inputs until the next button fades
 * them in, and it connects view-model LiveData to handlers inherited from BaseAuthFragment.
 * validateForm is the single gate for submission: it runs on password edits, on password-state
 * changes, when the confirmation field loses focus and when the confirm button is tapped, and it
 * writes its result to submitEnabled.
 */
package com.syverio.appcompania.views.initialaccess.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.initialaccess.NewPasswordViewModel
import unnamed.BaseAuthFragment
import unnamed.Coroutines
import unnamed.CreatePasswordBinding
import unnamed.CreatePasswordFragmentArgs
import unnamed.FirebaseAnalyticsHelper
import unnamed.Screen

class CreatePasswordFragment : BaseAuthFragment() {

    lateinit var binding: CreatePasswordBinding
    private val screenTracker = Coroutines()
    private lateinit var firebaseAnalytics: FirebaseAnalyticsHelper


    /**
     * Lazily created and scoped to this fragment, so it survives view recreation. It is first
     * touched in onCreate.
     */
    private val viewModel: NewPasswordViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The navArgs delegate reads the fragment's arguments bundle lazily, on the first access
        // just below.
        val args: CreatePasswordFragmentArgs by navArgs()
        viewModel.setVssCookie(args.vssCookie)
        viewModel.user = args.user
        // The email field starts with the email of the user from the arguments.
        viewModel.email.value = args.user.email
    }

    /**
     * Stays true until passwordContainer first loses focus. Until then, passwordState changes
     * revalidate without showing errors.
     */
    private var isFirstLaunch = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        screenTracker.track(viewModel, Screen.CREATE_PASSWORD_FRAGMENT)
        firebaseAnalytics = FirebaseAnalyticsHelper(requireContext())
        firebaseAnalytics.logScreen("Codigo de confirmacion", viewScreen = "Login", screenClass = "Login")
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_authentication_create_password,
            container,
            false
        )
        binding.viewModel = viewModel
        // The view model outlives the view, so both password fields are reset each time the view
        // is created. This keeps a recreated screen from showing earlier input.
        viewModel.password.value = ""
        viewModel.confirmPassword.value = ""
        // --- Estado inicial (invisible) ---
        binding.passwordInput.visibility = View.GONE
        binding.confirmInput.visibility = View.GONE
        binding.errorText.visibility = View.GONE
        binding.passwordInput.error = null
        binding.confirmInput.error = null
        binding.confirmButton.setOnClickListener {
            // Submission happens only when validation passes. Passing true also shows the
            // confirmation error while the field is empty or does not match.
            if (!validateForm(true)) return@setOnClickListener
            firebaseAnalytics.logButtonClickLogin(screen = "Codigo de confirmacion", button = "Confirm button")
            viewModel.setPassword()
        }
        binding.cancelButton.setOnClickListener {
            firebaseAnalytics.logButtonClickLogin(screen = "Codigo de confirmacion", button = "Return button")
            findNavController().popBackStack()
        }
        // This is the first step of the two-step screen: it reveals both inputs and swaps the next
        // button for the confirm button.
        binding.nextButton.setOnClickListener {
            firebaseAnalytics.logButtonClickLogin(screen = "Codigo de confirmacion", button = "Next button")
            fadeInView(binding.passwordInput)
            fadeInView(binding.confirmInput)
            binding.nextButton.visibility = View.GONE
            binding.confirmButton.visibility = View.VISIBLE
        }
        viewModel.formValid.observe(viewLifecycleOwner) { authFormHandler(it) }
        viewModel.navigationEvent.observe(viewLifecycleOwner) { navigation(it) }
        viewModel.successState.observe(viewLifecycleOwner) { success(it) }
        viewModel.errorMessage.observe(viewLifecycleOwner) { handleError(it) }
        viewModel.pendingRequest.observe(viewLifecycleOwner) { setQuantity(it) }
        viewModel.passwordState.observe(viewLifecycleOwner) {
            validateForm(!isFirstLaunch)
        }
        binding.passwordContainer.setAnimationEnable(false)
        viewModel.visibilityState.observe(viewLifecycleOwner) { visible ->
            binding.errorText.visibility = if (visible) View.VISIBLE else View.GONE
        }
        viewModel.password.observe(viewLifecycleOwner) {
            validateForm(false)
        }
        // The keyboard action on the confirmation field goes through the confirm button, so the
        // same validation applies. Returning true consumes the action.
        binding.confirmInput.editText?.setOnEditorActionListener { _, _, _ ->
            binding.confirmButton.performClick()
            true
        }
        binding.confirmInput.editText?.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) validateForm(true)
        }
        viewModel.confirmState.observe(viewLifecycleOwner) { navigation(it)
        }
        binding.passwordContainer.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                isFirstLaunch = false
            }
        }
        // Without a lifecycle owner, binding expressions would not follow LiveData changes.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    private fun fadeInView(view: View) {
        // Alpha is set to 0 before the view becomes visible, so it fades in from transparent over
        // 300 ms instead of flashing first.
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate()
            .alpha(1f)
            .setDuration(300L)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    view.visibility = View.VISIBLE
                }
            })
    }


    // Updates the confirmation field error and the submit state; errors are shown only when showErrors is set
    private fun validateForm(showErrors: Boolean): Boolean {
        // This is a var because an empty confirmation forces it to false.
        var passwordValid = binding.passwordInput.isValid()
        val passwordsMatch = viewModel.passwordsMatch()

        // Example: with password "abc12345" and an empty confirmation, passwordValid becomes false
        // and submission is off. With "abc1234x", an error can show and passwordsMatch blocks
        // submission. With a matching value, the error is cleared.
        if (viewModel.confirmPassword.value.isNullOrEmpty()) {
            if (showErrors) binding.confirmInput.showError()
            passwordValid = false
        } else if (!passwordsMatch) {
            if ((viewModel.confirmPassword.value ?: "").isNotEmpty()) {
                if (showErrors) binding.confirmInput.showError()
            } else binding.confirmInput.error = null
        } else binding.confirmInput.error = null
        // formValid must already hold a value when this runs. All three conditions must be true,
        // so any single failure disables the confirm button.
        val submitEnabled = viewModel.formValid.value!!
                && passwordValid
                && passwordsMatch

        viewModel.submitEnabled.value = submitEnabled
        return submitEnabled
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
