/*
 * Builds a Compose screen backed by a fragment-scoped NewPcoViewModel. Each time the view is
 * created, it starts loading contact info and observing OTP state, attaches new OTP and resend
 * timers, and copies the grandparent dialog's parameterization into pendingResult before the
 * screen is composed.
 */
package com.syverio.appcompania.views.newpco.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import com.syverio.appcompania.views.newpco.utilities.PuntosColombiaDialog
import com.syverio.appcompania.viewmodels.puntoscolombia.NewPcoViewModel
import kotlinx.coroutines.launch
import unnamed.BaseComposeFragment
import unnamed.LinkAccountScreen
import unnamed.OtpTimer
import unnamed.ResendTimer

class LinkAccountWithPuntosColombiaFragment: BaseComposeFragment() {
    private val viewModel: NewPcoViewModel by viewModels()

    @JvmName("newPcoViewModel")
    private fun getViewModel(): NewPcoViewModel {
        return viewModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Both coroutines run in viewModelScope, so they outlive this view and start again
        // whenever the view is recreated.
        getViewModel().viewModelScope.launch(getViewModel().dispatcher) {
            getViewModel().loadContactInfo()
        }
        getViewModel().viewModelScope.launch(getViewModel().dispatcher) {
            getViewModel().observeOtpState()
        }
        // Both timers take the view model itself and replace any timers set by an earlier view
        // creation.
        getViewModel().otpTimer = OtpTimer(getViewModel())
        getViewModel().resendTimer = ResendTimer(getViewModel())
        try {
            // The cast throws when there is no grandparent fragment (null cannot be cast to the
            // non-null dialog type) or when the grandparent is another fragment type; in both
            // cases pendingResult becomes null.
            getViewModel().pendingResult.value = (parentFragment?.parentFragment as PuntosColombiaDialog).parameterization
        } catch (e: Exception) {
            getViewModel().pendingResult.value = null
        }
        return ComposeView(requireContext()).apply {
            setContent {
                LinkAccountScreen(getViewModel(), LinkAccountCallback(this@LinkAccountWithPuntosColombiaFragment))
            }
        }
    }
}
