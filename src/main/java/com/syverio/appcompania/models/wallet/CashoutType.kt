/*
 * Lists the two kinds of cashout: plain cashout or a payment code.
 */
package com.syverio.appcompania.models.wallet

enum class CashoutType {
    CASHOUT,
    PAYMENT_CODE
}
