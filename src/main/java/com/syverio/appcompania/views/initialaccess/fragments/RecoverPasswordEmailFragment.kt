/*
 * Builds the password-recovery email screen: onCreate obtains a fragment-scoped
 * RecoverPasswordEmailViewModel, and onCreateView inflates a data-binding layout bound to it,
 * wires the info and back buttons, and observes the view model's error, email-sent, profile and
 * loading values. onCreate must run first because onCreateView reads the lateinit viewModel.
 */
package com.syverio.appcompania.views.initialaccess.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.syverio.appcompania.R
import unnamed.BaseBindingFragment
import unnamed.Coroutines
import unnamed.ErrorObserver
import unnamed.FirebaseAnalyticsHelper
import unnamed.FragmentAuthenticationRecoverPasswordEmailBinding
import unnamed.InfoButtonClickListener
import unnamed.LoadingObserver
import unnamed.NavigateBackClickListener
import unnamed.ProfileStateObserver
import unnamed.ProfileUserObserver
import unnamed.QuantitySetterCallback
import unnamed.RecoverPasswordEmailViewModel
import unnamed.Screen

class RecoverPasswordEmailFragment : BaseBindingFragment() {

    lateinit var binding: FragmentAuthenticationRecoverPasswordEmailBinding
    lateinit var viewModel: RecoverPasswordEmailViewModel
    var toolbar: FirebaseAnalyticsHelper? = null
    val screenTracker = Coroutines()
    companion object{
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping to the fragment keeps one view model instance across view recreation and
        // configuration changes.
        viewModel = ViewModelProvider(this)[RecoverPasswordEmailViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        screenTracker.track(viewModel, Screen.RECOVERYPASSWORD_EMAIL_FRAGMENT)

        // A new helper is created on every onCreateView, replacing any earlier one.
        toolbar = FirebaseAnalyticsHelper(requireContext())
        toolbar?.setup("Recuperar Contraseña", "LoginWithPassword", "Login")

        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        binding =
            DataBindingUtil.inflate(
                inflater,
                R.layout.fragment_authentication_recover_password_email,
                container,
                false,
                null
            )
        binding.viewModel = viewModel

        binding.infoButton.setOnClickListener(
            InfoButtonClickListener(this, 21)
        )

        binding.backButton.setOnClickListener(
            NavigateBackClickListener(this, 22)
        )

        // Tying observers to viewLifecycleOwner removes them when the view is destroyed, so a
        // recreated view does not stack duplicate observers.
        viewModel.errorMessage.observe(
            viewLifecycleOwner, ErrorObserver(this, 22)
        )
        viewModel.emailSent.observe(viewLifecycleOwner, QuantitySetterCallback(this, 24))
        viewModel.profileUser.observe(viewLifecycleOwner, ProfileUserObserver(this, 1))
        viewModel.profileState.observe(viewLifecycleOwner, ProfileStateObserver(this, 1))
        viewModel.loading.observe(viewLifecycleOwner, LoadingObserver(this, 27))

        // Without a lifecycle owner, binding expressions that read LiveData would not refresh when
        // those values change.
        binding.lifecycleOwner = viewLifecycleOwner

        return binding.root
    }
}
