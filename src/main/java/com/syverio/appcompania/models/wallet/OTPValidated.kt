package com.syverio.appcompania.models.wallet

/**
 * isValid defaults to true while the other flags default to false.
 */
data class OTPValidated(
    val isSuccess: Boolean = false,
    val isError: Boolean = false,
    val message: String = "",
    val isValid: Boolean = true
)
