/*
 * Drives a password-creation form. onCreate moves the cookie, registration data and email from
 * navigation arguments into the view model. onCreateView blanks two talkback values, hides the
 * password fields with their errors cleared, and wires click listeners, live-data observers and
 * editor and focus listeners, each built from the fragment and an integer. validateForm combines
 * the new-password field check, the view model's password comparison and the enableButton value
 * into one result. It returns that result and also posts it to canCreate. fadeInView fades a view
 * from transparent to opaque over 300 ms.
 */
package com.syverio.appcompania.views.alternativelogin.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.initialaccess.NewPasswordViewModel
import unnamed.BaseFormFragment
import unnamed.CreatePasswordBinding
import unnamed.CreatePasswordFragmentArgs
import unnamed.ScreenTracker
import unnamed.Screen
import unnamed.BackButtonClickListener
import unnamed.NextButtonClickListener
import unnamed.InfoButtonClickListener
import unnamed.ContinueButtonClickListener
import unnamed.CartObserver
import unnamed.PasswordTextObserver
import unnamed.PasswordEnabledObserver
import unnamed.PasswordVisibilityObserver
import unnamed.PasswordErrorObserver
import unnamed.PasswordEditorActionListener
import unnamed.PasswordFocusListener
import unnamed.ConfirmFocusListener
import unnamed.OtpClickListener

class AlternativeLoginCreatePasswordFragment : BaseFormFragment(){
    lateinit var binding : CreatePasswordBinding
    private val screenTracker = ScreenTracker()
    private val viewModel: NewPasswordViewModel by viewModels()
    private var initialized = true

    companion object {
        private const val INITIAL_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args: CreatePasswordFragmentArgs by navArgs()
        viewModel.setVssCookie(args.vssCookie)
        viewModel.data = args.registerData
        // postValue delivers the email in a later main-thread pass, not during onCreate.
        viewModel.email.postValue(args.registerData.email)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        screenTracker.track(viewModel, Screen.ALTERNATIVE_LOGIN_CREATE_PASSWORD_FRAGMENT)
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_alternative_login_create_password, container, false
        )
        binding.setViewModel(viewModel)
        // Both talkback values start as empty strings before their observers are registered, so
        // observers first see "". validateForm treats an empty oldPasswordTalkback as a missing
        // confirmation.
        viewModel.passwordTalkbackChangeEnable.setValue("")
        viewModel.oldPasswordTalkback.setValue("")
        // The password and confirmation fields start hidden, with any earlier error cleared below.
        binding.tbPassward.visibility = View.GONE
        binding.tbConfirmPassward.visibility = View.GONE
        binding.etOldPassword.visibility = View.GONE
        binding.tbPassward.setError(null)
        binding.tbConfirmPassward.setError(null)
        binding.ctEmailOtp.setOnClickListener(OtpClickListener(this, 5))
        binding.ctSendAgainEmail.setOnClickListener(NextButtonClickListener(this, 3))
        binding.ctBack.setOnClickListener(BackButtonClickListener(this, 5))
        binding.ibInfoosb.setOnClickListener(InfoButtonClickListener(this, 4))
        binding.ctEndNewPassword.setOnClickListener(ContinueButtonClickListener(this, 5))
        // Observers built with INITIAL_VALUE form one group and those built with 1 form another,
        // all owned by the view lifecycle.
        viewModel.enableButton.observe(viewLifecycleOwner, PasswordTextObserver(this, INITIAL_VALUE))
        viewModel.enableTextView.observe(viewLifecycleOwner, PasswordEnabledObserver(this, INITIAL_VALUE))
        viewModel.validNewPassword.observe(viewLifecycleOwner, CartObserver(this, 13))
        viewModel.mostrar.observe(viewLifecycleOwner, PasswordVisibilityObserver(this, INITIAL_VALUE))
        viewModel.validatePassword.observe(viewLifecycleOwner, PasswordErrorObserver(this, INITIAL_VALUE))
        viewModel.passwordTalkback.observe(viewLifecycleOwner, PasswordTextObserver(this, 1))
        viewModel.validatePassTalkback.observe(viewLifecycleOwner, PasswordEnabledObserver(this, 1))
        binding.etTalbackConfPassword.setAnimationEnable(false)
        viewModel.mostrarContrasea.observe(viewLifecycleOwner, PasswordVisibilityObserver(this, 1))
        viewModel.passwordTalkbackChangeEnable.observe(viewLifecycleOwner, PasswordErrorObserver(this, 1))
        // The safe call skips both listeners if the confirmation layout has no edit text.
        binding.tbConfirmPassward.editText?.setOnEditorActionListener(PasswordEditorActionListener(this, INITIAL_VALUE))
        binding.tbConfirmPassward.editText?.setOnFocusChangeListener(PasswordFocusListener(this, INITIAL_VALUE))
        binding.etTalbackConfPassword.setOnFocusChangeListener(ConfirmFocusListener(this, 1))
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    private fun fadeInView(view: View) {
        // Alpha is set to 0 before the view is made visible, so it never shows at full opacity
        // before the fade starts.
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate()
            .alpha(1f)
            .setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Sets VISIBLE again once the fade ends.
                    view.visibility = View.VISIBLE
                }
            })
    }

    // Checks both password fields, shows their errors and publishes whether the password can be created
    fun validateForm(isValidate : Boolean): Boolean {
        // A var because the empty-confirmation branch forces it to false.
        var validateNewPassword = binding.tbPassward.isValid()
        // Computed before the when so that both the branches and the final AND use the same
        // result.
        val validatePasswordConfirm = viewModel.validatePasswords()
        when {
            // A null or empty confirmation shows the empty error only when isValidate is true.
            // Either way the result is forced to false.
            viewModel.oldPasswordTalkback.getValue().isNullOrEmpty() -> {
                if (isValidate) { binding.tbConfirmPassward.showEmptyError() }
                validateNewPassword = false
            }
            // The passwords do not match. The invalid error is shown only when isValidate is true.
            !validatePasswordConfirm -> {
                if ((viewModel.oldPasswordTalkback.getValue() ?: "").length > 0) {
                    if (isValidate) { binding.tbConfirmPassward.showInvalidError() }
                } else {
                    binding.tbConfirmPassward.setError(null)
                }
            }
            else -> {
                // The confirmation matches, so any earlier error is cleared.
                binding.tbConfirmPassward.setError(null)
            }
        }
        // The !! throws NullPointerException if enableButton has no value. For example, with a
        // valid new password, a filled matching confirmation and enableButton true, the result is
        // true; if enableButton is false, it is false.
        val mustBeValidate = viewModel.enableButton.getValue()!! && validateNewPassword && validatePasswordConfirm
        // Observers get canCreate on a later main-thread pass, while the caller gets the same
        // value at once from the return.
        viewModel.canCreate.postValue(mustBeValidate)
        return mustBeValidate
    }
}
