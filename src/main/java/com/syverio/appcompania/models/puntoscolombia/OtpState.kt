/*
 * Holds the OTP flags as mutable vars, all false by default except isPossibleReSend; copy() gives
 * a new instance for a State holder to store.
 */
package com.syverio.appcompania.models.puntoscolombia

data class OtpState(
    var isErrorOTP: Boolean = false,
    var isReSendRequired: Boolean = false,
    var isPossibleReSend: Boolean = true,
    var showToastReSend: Boolean = false,
    var isError: Boolean = false, var showRoundExhausted: Boolean = false, var showActionCenter: Boolean = false, var showActionValidation: Boolean = false,
)
