package com.syverio.appcompania.models.puntoscolombia

import unnamed.ObservableState

/**
 * Separate loader states for verify and resend; itComesFromTheClosingScreen defaults false.
 */
data class NewPcoOTPInput(
    val channel: ChannelValidation,
    val isLoader: ObservableState<Boolean>,
    val isLoaderReSend: ObservableState<Boolean>,
    val otpStatus: ObservableState<OtpState>,
    val setting: PcoParameterization?,
    val itComesFromTheClosingScreen: Boolean = false,
)
