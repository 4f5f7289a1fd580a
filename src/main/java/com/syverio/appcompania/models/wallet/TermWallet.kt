/*
 * Holds two nullable URL strings, each empty by default when omitted.
 */
package com.syverio.appcompania.models.wallet

import java.io.Serializable

data class TermWallet(
    val urlDeposit: String? = "",
    val urlPersonal: String? = ""
):Serializable
