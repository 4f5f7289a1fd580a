/*
 * Numeric codes for OTP-generation outcomes: 2001–2006, plus 504 for timeout, declared out of
 * numeric order.
 */
package com.syverio.appcompania.models.wallet

enum class GenerateOTPResponseCode(val code: Int) {
    SMS_SUCCESS(2001),
    SMS_AND_EMAIL_SUCCESS(2002),
    SMS_EMAIL_SUCCESS(2003),
    GENERATE_ERROR(2004),
    TIME_OUT_ERROR(504),
    ERROR_WALLET_QUERY(2005),
    ERROR_GENERIC(2006)
}
