/*
 * Shows the one-time code screen. Navigation arguments seed the view model in onCreate, then
 * onCreateView binds the layout to that view model and attaches observers for the code check and
 * for the resend request. The state, result and error streams of both requests use the same
 * observer classes, with 0 passed for the code streams and 1 for the resend streams. The support
 * action bar is hidden on every resume.
 */
package com.syverio.appcompania.views.initialaccess.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import androidx.appcompat.app.AppCompatActivity
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.initialaccess.CodeOtpViewModel
import unnamed.BackButtonClickListener
import unnamed.BaseCodeOtpFragment
import unnamed.CodeOtpFragmentArgs
import unnamed.Coroutines
import unnamed.FocusChangeListener
import unnamed.FragmentAuthenticationCodeOtpBinding
import unnamed.GenderChangeObserver
import unnamed.InfoButtonClickListener
import unnamed.LoginAnalyticsEvent
import unnamed.OtpErrorObserver
import unnamed.OtpEventObserver
import unnamed.OtpResultObserver
import unnamed.OtpStateObserver
import unnamed.Screen

class CodeOtpFragment : BaseCodeOtpFragment() {
    companion object { const val DEFAULT_CODE = 0 }

    lateinit var binding: FragmentAuthenticationCodeOtpBinding
    lateinit var loginAnalyticsEvent : LoginAnalyticsEvent
    private val screenTracker = Coroutines()
    val viewModel: CodeOtpViewModel by viewModels()

    /**
     * onCreate runs before onCreateView, so the arguments reach the view model before any observer
     * is attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args: CodeOtpFragmentArgs by navArgs()
        // setValue stores the cookie at once, while postValue on the next line is queued to the
        // main thread, so userIdentifier is not yet set when onCreate returns.
        viewModel.vssCookie.setValue(args.vssCookie)
        viewModel.userIdentifier.postValue(args.userIdentifier)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        screenTracker.trackScreen(viewModel, Screen.CODE_OTP_FRAGMENT)
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_authentication_code_otp, container, false)
        // This lets the layout's expressions read the view model's LiveData; they only refresh
        // once lifecycleOwner is set at the end of this method.
        binding.viewModel = viewModel
        binding.backButton.setOnClickListener(BackButtonClickListener(this, 21))
        binding.infoButton.setOnClickListener(InfoButtonClickListener(this, 19))
        viewModel.codeState.observe(viewLifecycleOwner, OtpStateObserver(this, 0))
        viewModel.codeResult.observe(viewLifecycleOwner, OtpResultObserver(this, 0))
        viewModel.codeError.observe(viewLifecycleOwner, OtpErrorObserver(this, 0))
        viewModel.codeSuccess.observe(viewLifecycleOwner, GenderChangeObserver(this, 29))
        viewModel.codeEvent.observe(viewLifecycleOwner, OtpEventObserver(this, 1))
        viewModel.resendState.observe(viewLifecycleOwner, OtpStateObserver(this, 1))
        viewModel.resendResult.observe(viewLifecycleOwner, OtpResultObserver(this, 1))
        viewModel.resendError.observe(viewLifecycleOwner, OtpErrorObserver(this, 1))
        binding.codeInput.setAnimationEnable(false)
        viewModel.codeState.observe(viewLifecycleOwner, OtpEventObserver(this, 0))
        binding.codeInput.setOnFocusChangeListener(FocusChangeListener(this, 3))
        loginAnalyticsEvent = LoginAnalyticsEvent(requireContext())
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    /**
     * Hiding the bar here repeats it each time the screen returns to the foreground. The safe call
     * skips the step when there is no support action bar, but the cast throws if the host is not
     * an AppCompatActivity.
     */
    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity).supportActionBar?.hide()
    }
}
