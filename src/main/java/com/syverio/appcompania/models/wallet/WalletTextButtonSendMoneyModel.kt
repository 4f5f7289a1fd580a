package com.syverio.appcompania.models.wallet

import java.io.Serializable

/**
 * Serializable lets it be passed as an Intent or Bundle extra.
 */
data class WalletTextButtonSendMoneyModel(
    val buttonOne: String = "",
    val buttonTwo: String = "",
    val buttonThree: String = "",
    /** The number field's template: a cell number has as many digits. */
    val buttonNumericCode: String = "3000000000"
): Serializable
