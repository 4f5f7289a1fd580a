/*
 * Holds three nullable integer button values, each defaulting to 0, and is Serializable.
 */
package com.syverio.appcompania.firebase.models

import java.io.Serializable

data class FBWalletTextButtonSendMoneyModel(
    var buttonOne: Int? = 0,
    var buttonTwo: Int? = 0,
    var buttonThree: Int? = 0
) : Serializable
