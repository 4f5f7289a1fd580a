package com.syverio.appcompania.models.wallet

/**
 * isValid defaults to true while the other flags default to false.
 */
data class OTPValidated(
    val isSuccess: Boolean = false,
    val isError: Boolean = false,
    val message: String = "",
    val isValid: Boolean = true,
    // The OTP screen's view model sets its result under these names.
    val isValidate: Boolean = false,
    val isExpired: Boolean = true,
    val hasError: Boolean = false,
    val msgError: String = ""
)
