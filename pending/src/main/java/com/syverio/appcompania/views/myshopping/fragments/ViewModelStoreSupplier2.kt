package com.syverio.appcompania.views.myshopping.fragments

import androidx.lifecycle.ViewModelStore
import unnamed.OwnerStoreLookup
import unnamed.o99
import unnamed.xk4

class ViewModelStoreSupplier2(
    private val owner: xk4<o99>
) : () -> ViewModelStore {
    /**
     * Calls storeOf on every invoke; nothing is cached here.
     */
    override fun invoke(): ViewModelStore = OwnerStoreLookup.storeOf(owner, "owner.viewModelStore")
}
