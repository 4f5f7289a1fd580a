/*
 * Runs a code-entry screen in two stages. onCreate copies navigation arguments into the view model
 * before any view exists. onCreateView then inflates the data-bound layout and records the screen
 * with the tracker. It also attaches click and focus listeners and connects view-model live data
 * to observers tied to the view lifecycle. Every listener and observer gets the fragment plus an
 * integer, so which case it handles depends on that integer. onResume hides the support action bar
 * each time the screen returns.
 */
package com.syverio.appcompania.views.alternativelogin.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.initialaccess.CodeOtpViewModel
import unnamed.BaseFragment
import unnamed.CodeOtpBinding
import unnamed.CodeOtpFragmentArgs
import unnamed.ScreenTracker
import unnamed.Screen
import unnamed.NextButtonClickListener
import unnamed.BackButtonClickListener
import unnamed.InfoButtonClickListener
import unnamed.ContinueButtonClickListener
import unnamed.OtpStateObserver
import unnamed.OtpTextObserver
import unnamed.OtpEnabledObserver
import unnamed.OtpErrorObserver
import unnamed.LoadingObserver
import unnamed.OtpFocusListener

class AlternativeLoginCodeOtpFragment : BaseFragment() {
    /**
     * Assigned only in onCreateView, so any access before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding : CodeOtpBinding
    private val screenTracker = ScreenTracker()
    /**
     * Scoped to this fragment, created lazily on first use in onCreate, and kept across
     * configuration changes.
     */
    private val viewModel: CodeOtpViewModel by viewModels()

    companion object {
        // Integer passed to the first group of observers and listeners; the second group gets the
        // literal 1.
        private const val INITIAL_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the fragment's argument bundle lazily, when the properties below are first
        // accessed.
        val args: CodeOtpFragmentArgs by navArgs()
        // setValue stores the value at once on the main thread, while postValue below is delivered
        // in a later main-thread pass.
        viewModel.validateForm.setValue(args.vssCookie)
        viewModel.flow.postValue(args.flow)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        screenTracker.track(viewModel, Screen.ALTERNATIVE_LOGIN_CODE_OTP_FRAGMENT)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_alternative_login_code_otp, container, false)
        binding.setViewModel(viewModel)
        binding.btButton.setOnClickListener(NextButtonClickListener(this, 2))
        binding.ibBack.setOnClickListener(BackButtonClickListener(this, 3))
        binding.ibInfo.setOnClickListener(InfoButtonClickListener(this, 2))
        binding.ctButton.setOnClickListener(ContinueButtonClickListener(this, 3))
        // Owned by viewLifecycleOwner, so these observers are removed when the view is destroyed
        // and are not doubled when the view is recreated from the back stack.
        viewModel.btShowOtpDialog.observe(viewLifecycleOwner, OtpStateObserver(this, INITIAL_VALUE))
        viewModel.cnPhoneOtp.observe(viewLifecycleOwner, OtpTextObserver(this, INITIAL_VALUE))
        viewModel.otpPhoneContinueEnabled.observe(viewLifecycleOwner, OtpEnabledObserver(this, INITIAL_VALUE))
        viewModel.otpPhoneHasError.observe(viewLifecycleOwner, OtpErrorObserver(this, INITIAL_VALUE))
        viewModel.loadDialog.observe(viewLifecycleOwner, LoadingObserver(this, 12))
        viewModel.btShowOtpMailDialog.observe(viewLifecycleOwner, OtpStateObserver(this, 1))
        viewModel.cnMailOtp.observe(viewLifecycleOwner, OtpTextObserver(this, 1))
        viewModel.otpMailContinueEnabled.observe(viewLifecycleOwner, OtpEnabledObserver(this, 1))
        binding.etCodeOtp.setAnimationEnable(false)
        viewModel.resendError.observe(viewLifecycleOwner, OtpErrorObserver(this, 1))
        binding.etCodeOtp.setOnFocusChangeListener(OtpFocusListener(this, INITIAL_VALUE))
        // Lets live-data expressions in the layout update with the view lifecycle.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity).supportActionBar?.hide()
    }
}
