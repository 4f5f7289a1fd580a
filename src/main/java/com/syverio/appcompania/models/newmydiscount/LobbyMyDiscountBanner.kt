/*
 * All three fields are nullable but default to an empty URL and false flags.
 */
package com.syverio.appcompania.models.newmydiscount

data class LobbyMyDiscountBanner(
    val imageUrl: String? = "",
    val visible: Boolean? = false,
    val showBanner: Boolean? = false
)
