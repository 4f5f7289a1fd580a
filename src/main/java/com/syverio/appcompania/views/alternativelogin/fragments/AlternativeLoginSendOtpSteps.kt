package com.syverio.appcompania.views.alternativelogin.fragments

import android.app.AlertDialog
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import unnamed.AlternativeLoginFlow
import unnamed.AlternativeLoginSendOtpViewModel

// The steps of the alternative login's cellphone screen that its view model's answers lead to.

/** The country list: the code chosen goes to the view model (and shows on the selector). */
fun AlternativeLoginSendOtpFragment.showCountryListDialog() {
    val codes = AlternativeLoginSendOtpViewModel.COUNTRY_CODES.toTypedArray()
    AlertDialog.Builder(requireContext())
        .setTitle(R.string.alternative_login_country_title)
        .setItems(codes) { _, which ->
            viewModel.selectCountryCode(codes[which])
            binding.countryCodeTextInputLayout.error = null
        }
        .show()
}

/** The code went to cellphone: the code screen, with the login session it was sent in. */
fun AlternativeLoginSendOtpFragment.sendOtp(cellphone: String, allowChangePhone: Boolean) {
    if (!viewModel.takeOtpScreen()) return
    openCodeScreen(cellphone, allowChangePhone)
}

/**
 * No new SMS went out: a code was already sent to this number. The user types that code, asks for
 * another one, or (when allowed) types another number.
 */
fun AlternativeLoginSendOtpFragment.showSmsNotIncluded(cellphone: String, allowChangePhone: Boolean) {
    if (!viewModel.takeOtpScreen()) return
    val dialog = AlertDialog.Builder(requireContext())
        .setTitle(R.string.alternative_login_sms_not_included_title)
        .setMessage(getString(R.string.alternative_login_sms_not_included_message, cellphone))
        .setPositiveButton(R.string.alternative_login_type_code) { _, _ -> openCodeScreen(cellphone, allowChangePhone) }
        .setNeutralButton(R.string.otp_resend) { _, _ ->
            viewModel.forgetLastCode()
            binding.btNext.performClick()
        }
    if (allowChangePhone) {
        dialog.setNegativeButton(R.string.alternative_login_change_phone) { _, _ ->
            viewModel.phone.value = ""
            binding.etPhone.requestFocus()
        }
    }
    dialog.show()
}

fun AlternativeLoginSendOtpFragment.showInvalidCountryCode() {
    binding.countryCodeTextInputLayout.error = getString(R.string.alternative_login_error_country_code)
}

fun AlternativeLoginSendOtpFragment.showInvalidPhone() {
    binding.countryCodeTextInputLayout.error = getString(R.string.create_account_invalid_phone)
}

/**
 * The code was not sent. Without a reason, the cellphone has no account: the user may create one
 * or log in with a password; otherwise the reason shows.
 */
fun AlternativeLoginSendOtpFragment.showCodeNotSent() {
    val errors = viewModel.accountExistenceError.value?.getContentIfNotHandled() ?: return
    val reason = errors.firstOrNull()?.message
    val dialog = AlertDialog.Builder(requireContext()).setTitle(R.string.login_error_code_not_sent)
    if (reason.isNullOrEmpty()) {
        dialog.setMessage(R.string.alternative_login_no_account)
            .setPositiveButton(R.string.access_register) { _, _ ->
                findNavController().navigate(
                    AlternativeLoginSendOtpFragmentDirections.actionAlternativeLoginSendOtpFragmentToAlternativeLoginCreateAccountFragment()
                )
            }
            .setNegativeButton(R.string.alternative_login_with_password) { _, _ ->
                findNavController().navigate(
                    AlternativeLoginSendOtpFragmentDirections.actionAlternativeLoginSendOtpFragmentToAlternativeLoginWithPasswordFragment()
                )
            }
    } else {
        dialog.setMessage(reason).setPositiveButton(R.string.general_accept, null)
    }
    dialog.show()
}

private fun AlternativeLoginSendOtpFragment.openCodeScreen(cellphone: String, allowChangePhone: Boolean) {
    findNavController().navigate(
        AlternativeLoginSendOtpFragmentDirections.actionAlternativeLoginSendOtpFragmentToAlternativeLoginCodeOtpFragment(
            viewModel.otpReference, AlternativeLoginFlow(cellphone, allowChangePhone)
        )
    )
}
