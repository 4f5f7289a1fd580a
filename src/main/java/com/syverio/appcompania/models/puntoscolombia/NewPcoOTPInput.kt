/*
 * Groups the OTP inputs; both loader flags and the status are Compose State read through value,
 * and the last flag defaults to false.
 */
package com.syverio.appcompania.models.puntoscolombia

import androidx.compose.runtime.State


data class NewPcoOTPInput(
    val channel: ChannelValidation,
    val isLoader: State<Boolean>,
    val isLoaderReSend: State<Boolean>,
    val otpStatus: State<OtpState>,
    val setting: PcoParameterization?,
    val itComesFromTheClosingScreen: Boolean = false,
)
