/*
 * Calls producer and returns its result cast to ViewModelStoreOwner.
 */
package com.syverio.appcompania.views.lobby.fragments

import kotlin.jvm.functions.Function0
import unnamed.LambdaBase
import androidx.lifecycle.ViewModelStoreOwner

class OwnerChainProvider(val producer: Function0<*>) : LambdaBase(0), Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner {
        // A result that is not a ViewModelStoreOwner, including null, makes this cast throw.
        @Suppress("UNCHECKED_CAST")
        return producer() as ViewModelStoreOwner
    }
}
