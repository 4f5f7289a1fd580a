package com.syverio.appcompania.models.wallet

import java.io.Serializable

/**
 * Serializable lets it be passed as an Intent or Bundle extra.
 */
data class WalletTextButtonSendMoneyModel(
    val buttonOne: String = "",
    val buttonTwo: String = "",
    val buttonThree: String = ""
): Serializable
