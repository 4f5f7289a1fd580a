/*
 * Carries an OTP validation result: false and no balance unless set.
 */
package com.syverio.appcompania.models.puntoscolombia

data class ValidateOtpNewPco(
    val validated: Boolean = false,
    val balance: BalanceNewPco? = null
)
