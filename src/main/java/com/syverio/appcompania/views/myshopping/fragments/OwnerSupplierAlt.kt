/*
 * Delegates each call to the given producer and returns whatever owner it yields.
 */
package com.syverio.appcompania.views.myshopping.fragments

import androidx.lifecycle.ViewModelStoreOwner

class OwnerSupplierAlt(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
