package com.syverio.appcompania.views.alternativelogin.fragments

import android.view.View
import androidx.core.text.HtmlCompat
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import unnamed.ClientProfileData
import unnamed.Coroutines
import unnamed.GenderChangeObserver
import unnamed.SessionStarter
import unnamed.SharedPreferenceUtils

// The steps of the alternative login's code screen that its view model's answers lead to.

/** While a request runs, the spinner shows and the buttons take no taps. */
fun AlternativeLoginCodeOtpFragment.showLoading(loading: Boolean) {
    binding.pbLoading.visibility = if (loading) View.VISIBLE else View.GONE
    binding.etCodeOtp.isEnabled = !loading
    if (loading) binding.btButton.isEnabled = false
    else binding.btButton.isEnabled = binding.viewModel?.isCodeValid() == true
}

/** Where the code went, on the screen. */
fun AlternativeLoginCodeOtpFragment.showOtpInfo() {
    val viewModel = binding.viewModel ?: return
    binding.tvInfo.text = HtmlCompat.fromHtml(viewModel.getOtpInfoText(), HtmlCompat.FROM_HTML_MODE_LEGACY)
}

/**
 * The code was accepted: the session of its login opens, then the home; a user without a password
 * sets one first.
 */
fun AlternativeLoginCodeOtpFragment.openSession(login: ClientProfileData) {
    val viewModel = binding.viewModel ?: return
    val useCase = viewModel.updateLocalOrderFormClientProfileDataUseCase
    // Handled once: a screen shown again does not open the session again.
    useCase.pendingLogins.value = null
    val activity = requireActivity()
    SessionStarter.start(activity, login.authCookieValue, Coroutines.deviceInfo.getDeviceId(activity) ?: "", { profile ->
        useCase.update(activity, profile)
        viewModel.isLoading.value = false
        if (SharedPreferenceUtils.getAuthModel(activity)?.authStatus == GenderChangeObserver.PASSWORD_REQUIRED) {
            findNavController().navigate(
                AlternativeLoginCodeOtpFragmentDirections.actionAlternativeLoginCodeOtpFragmentToAlternativeLoginCreatePasswordFragment(
                    viewModel.validateForm.value.orEmpty(), profile
                )
            )
        } else {
            SessionStarter.openHome(activity, profile)
        }
    }, { errors ->
        viewModel.isLoading.value = false
        binding.tvError.text = errors.firstOrNull()?.message ?: getString(R.string.login_error_session)
        binding.tvError.visibility = View.VISIBLE
    })
}
