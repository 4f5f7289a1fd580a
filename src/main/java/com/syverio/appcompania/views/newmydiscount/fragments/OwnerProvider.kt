/*
 * Passes each call on to the wrapped ViewModelStoreOwner producer without caching, so every invoke
 * runs the producer again.
 */
package com.syverio.appcompania.views.newmydiscount.fragments

import unnamed.LambdaBase
import androidx.lifecycle.ViewModelStoreOwner

class OwnerProvider(
    @JvmField val ownerProducer: kotlin.jvm.functions.Function0<ViewModelStoreOwner>,
) : LambdaBase(0), Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner = ownerProducer.invoke()
}
