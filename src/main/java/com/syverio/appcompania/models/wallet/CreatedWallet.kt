/*
 * Holds a wallet-creation result in mutable, defaulted fields that callers fill one by one. A
 * fresh instance has both success flags false, code 0 and errorCode null, so it reads as neither
 * success nor error.
 */
package com.syverio.appcompania.models.wallet

data class CreatedWallet(
    var isSuccess: Boolean = false,
    var isError: Boolean = false,
    var isExpeditionPlaceRequired: Boolean = false,
    var isExpeditionDateRequired: Boolean = false,
    var isExpeditionDateError: Boolean = false,
    var isExpeditionEqualsToBirthDay: Boolean = false,
    var message: String = "",
    var code: Int? = 0,
    var caducidad: String? = "",
    // The names the personal-data screen's view model gives its result by.
    var hasError: Boolean = false,
    var errorCode: Int? = null,
    var errorMessage: String = "",
    var timeInitial: String = "",
)
