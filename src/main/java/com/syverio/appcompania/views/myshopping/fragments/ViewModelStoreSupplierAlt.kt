/*
 * Supplies the ViewModelStore belonging to the lazily held owner, looked up through
 * ViewModelLazyKt.storeOf on every call.
 */
package com.syverio.appcompania.views.myshopping.fragments

import androidx.lifecycle.ViewModelStore
import unnamed.ViewModelLazyKt
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreSupplierAlt(
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ViewModelLazyKt.storeOf(owner, "owner.viewModelStore")
}
