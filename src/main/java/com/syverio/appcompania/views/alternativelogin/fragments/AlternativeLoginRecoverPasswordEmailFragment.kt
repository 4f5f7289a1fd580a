/*
 * Drives the recover-password email screen. onCreateView inflates the data-bound layout, links it
 * to RecoverPasswordEmailViewModel and wires the info and help buttons to the terms and help
 * screens. Observers then react to view model output: toast and errorMessage show failures, while
 * result or navigate move on to the code screen with an email value.
 */
package com.syverio.appcompania.views.alternativelogin.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import unnamed.BaseEmailFragment
import unnamed.Coroutines
import unnamed.FragmentAlternativeLoginRecoverPasswordEmailBinding
import unnamed.RecoverPasswordEmailViewModel
import unnamed.Screen

class AlternativeLoginRecoverPasswordEmailFragment : BaseEmailFragment() {
    lateinit var binding: FragmentAlternativeLoginRecoverPasswordEmailBinding
    private val analytics = Coroutines()
    private val viewModel: RecoverPasswordEmailViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        analytics.track(viewModel, Screen.ALTERNATIVE_LOGIN_RECOVER_PASSWORD_EMAIL_FRAGMENT)
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_alternative_login_recover_password_email, container, false, null
        )
        binding.viewModel = viewModel


        binding.infoButton.setOnClickListener {
            findNavController().navigate(AlternativeLoginRecoverPasswordEmailFragmentDirections.actionAlternativeLoginEmailToAlternativeLoginTermsFragment())
        }

        binding.helpButton.setOnClickListener {
            findNavController().navigate(AlternativeLoginRecoverPasswordEmailFragmentDirections.actionAlternativeLoginEmailToAlternativeLoginHelpFragment())
        }

        binding.secondaryButton.setOnClickListener {
        }

        binding.nextButton.setOnClickListener{
        }
        viewModel.sending.observe(viewLifecycleOwner, Observer { isSending ->

        })
        // Only content returned by getContentIfNotHandled is shown, as a negative snackbar.
        viewModel.toast.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let { msg ->
                snackbarNegative(msg)
            }
        }
        // true opens the code screen with emailOtp converted to text, false marks the email field
        // as an unknown account, and null does nothing.
        viewModel.result.observe(viewLifecycleOwner) { accepted ->
            if(accepted== true) findNavController().navigate(AlternativeLoginRecoverPasswordEmailFragmentDirections.actionAlternativeLoginEmailToAlternativeLoginCodeFragment(viewModel.emailOtp.value.toString()))
            if(accepted == false) binding.emailLayout.showError("La cuenta no existe en el sistema")

        }
        // After navigating with the delivered email, clearError is called on the view model.
        viewModel.navigate.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let { email ->
                findNavController().navigate(
                    AlternativeLoginRecoverPasswordEmailFragmentDirections
                        .actionAlternativeLoginEmailToAlternativeLoginCodeFragment(email)
                )
                viewModel.clearError()

            }
        }
        // A null or empty error leaves the email field unchanged, so an earlier error is not
        // cleared here.
        viewModel.errorMessage.observe(viewLifecycleOwner) { err ->

            if (!err.isNullOrEmpty()) binding.emailLayout.showError(err)

        }

        // Set last so the layout's bindings observe LiveData for the view's lifecycle.
        binding.lifecycleOwner = viewLifecycleOwner

        return binding.root
    }

}
