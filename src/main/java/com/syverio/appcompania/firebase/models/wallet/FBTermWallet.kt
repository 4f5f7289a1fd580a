/*
 * Holds read-only, nullable deposit and personal URL strings that share one default value, and is
 * Serializable.
 */
package com.syverio.appcompania.firebase.models.wallet

import java.io.Serializable

data class FBTermWallet(
    val depositURL: String? = "https:store.example",
    val personalURL: String? = "https:store.example"
): Serializable
