/*
 * Wraps LobbyFragment.navigateFromNotification as a no-argument function that callers can store
 * and invoke later.
 */
package com.syverio.appcompania.views.lobby.fragments

import kotlin.jvm.functions.Function0
import unnamed.FunctionReferenceBase

class NotificationNavigator(
    receiver: Any
) : FunctionReferenceBase(0, receiver, LobbyFragment::class.java, "navigateFromNotification", "navigateFromNotification()V", 0), Function0<Unit> {

    /**
     * Throws ClassCastException unless receiver is a LobbyFragment.
     */
    override fun invoke() {
        (this.receiver as LobbyFragment).navigateFromNotification()
    }
}
