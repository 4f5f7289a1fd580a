/*
 * Collects a cellphone number and passes it to the view model for validation, then reacts to the
 * view model's LiveData results. When Next is tapped with a non-empty number, `validateCellphone`
 * runs. A `validatedPhone` emission then starts the account check with `fullPhoneNumber`.
 * `showOtpScreen` decides whether to send the OTP or show the SMS-not-included screen, and the
 * error streams open their own messages. All observers are tied to `viewLifecycleOwner`, so they
 * are registered again each time the view is recreated.
 */
package com.syverio.appcompania.views.alternativelogin.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import com.syverio.appcompania.R
import unnamed.AlternativeLoginSendOtpViewModel
import unnamed.BaseFragment
import unnamed.FragmentAlternativeLoginSendOtpBinding
import unnamed.MatomoTrackerUtils
import unnamed.Screen

class AlternativeLoginSendOtpFragment : BaseFragment() {

    lateinit var binding: FragmentAlternativeLoginSendOtpBinding
    val viewModel: AlternativeLoginSendOtpViewModel by viewModels()
    private val tracker = MatomoTrackerUtils()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        tracker.trackScreenView(viewModel, Screen.ALTERNATIVE_LOGIN_SENT_OTP_FRAGMENT)
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_alternative_login_send_otp,
            container, false)
        binding.viewModel = viewModel
        binding.ibInfo.setOnClickListener { navigateToTooltip(TooltipId.ID_TOOLTIP_INIT_ACCESS_WHATSAPP) }
        binding.btCountrySelector.setOnClickListener { showCountryListDialog() }
        binding.etPhone.setOnClickListener { showCountryListDialog() }
        binding.btNext.setOnClickListener {
            // `validateCellphone` is called only when `simpleTextChanged` returns a non-null,
            // non-empty string; otherwise the tap does nothing.
            val phone = simpleTextChanged(binding.countryCodeTextInputLayout, binding.etPhone, CheckInputFragment.Mode.DEFAULT)
            if (!phone.isNullOrEmpty()) {
                viewModel.validateCellphone(phone)
            }
        }
        // The emitted value is split into three parts. Because `phoneNumberChanged` is compared to
        // `true`, a `null` value is treated as false and leads to `showSmsNotIncluded`.
        viewModel.showOtpScreen.observe(viewLifecycleOwner) { (cellphone, allowChangePhone, phoneNumberChanged) -> if (phoneNumberChanged == true) sendOtp(cellphone, allowChangePhone) else showSmsNotIncluded(cellphone, allowChangePhone) }
        // The emitted value is ignored; the account check always uses the view model's current
        // `fullPhoneNumber`.
        viewModel.validatedPhone.observe(viewLifecycleOwner) { viewModel.chekAccountExistance(viewModel.fullPhoneNumber) }
        // The message appears only when `contentIfNotHandled` yields `true`; `false` or `null`
        // shows nothing.
        viewModel.countryCodeError.observe(viewLifecycleOwner) { if (it.contentIfNotHandled == true) showInvalidCountryCode() }
        viewModel.inputPhoneError.observe(viewLifecycleOwner) { if (it.contentIfNotHandled == true) showInvalidPhone() }
        // Unlike the two error observers above, every emission here shows the message, without a
        // handled check.
        viewModel.accountExistenceError.observe(viewLifecycleOwner) { showCodeNotSent() }
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
