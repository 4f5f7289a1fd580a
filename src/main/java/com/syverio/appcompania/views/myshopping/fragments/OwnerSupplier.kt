package com.syverio.appcompania.views.myshopping.fragments

import androidx.lifecycle.ViewModelStoreOwner as o99

/**
 * Calls the producer on every invoke; the result is not cached.
 */
class OwnerSupplier(
    private val ownerProducer: () -> o99
) : () -> o99 {
    override fun invoke(): o99 = ownerProducer()
}
