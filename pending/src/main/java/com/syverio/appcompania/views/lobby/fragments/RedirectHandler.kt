/*
 * Wraps LobbyFragment.onRedirect as a two-argument function that forwards a LobbyRedirect and a
 * Boolean to the stored receiver.
 */
package com.syverio.appcompania.views.lobby.fragments

import com.syverio.appcompania.models.lobby.LobbyRedirect
import kotlin.jvm.functions.Function2
import unnamed.FunctionReferenceBase

class RedirectHandler(
    receiver: Any
) : FunctionReferenceBase(
    2,
    receiver,
    LobbyFragment::class.java,
    "onRedirect",
    "onRedirect(Lcom/syverio/appcompania/models/lobby/LobbyRedirect;Z)V",
    0
), Function2<LobbyRedirect, Boolean, Unit> {

    /**
     * Both arguments pass through unchanged; a receiver that is not a LobbyFragment throws
     * ClassCastException.
     */
    override fun invoke(redirect: LobbyRedirect, navigatedFromButton: Boolean) {
        (this.receiver as LobbyFragment).onRedirect(redirect, navigatedFromButton)
    }
}
