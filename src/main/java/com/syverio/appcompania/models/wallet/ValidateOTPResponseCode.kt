/*
 * Maps each OTP validation outcome to its numeric code, from 2101 to 2103.
 */
package com.syverio.appcompania.models.wallet

enum class ValidateOTPResponseCode(val code: Int) {
    VALIDATE_SUCCESS(code = 2101),
    VALIDATE_INCORRECT(code = 2102),
    VALIDATE_SUCCESS_LINK(code = 2103),
}
