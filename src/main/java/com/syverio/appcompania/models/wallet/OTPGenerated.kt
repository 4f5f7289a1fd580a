/*
 * Wraps one nullable OTP result code, which defaults to 0 rather than null.
 */
package com.syverio.appcompania.models.wallet

data class OTPGenerated(
    var code: Int? = 0,
)
