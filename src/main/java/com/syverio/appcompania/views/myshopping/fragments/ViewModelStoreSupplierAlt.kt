package com.syverio.appcompania.views.myshopping.fragments

import androidx.lifecycle.ViewModelStore
import unnamed.ViewModelLazyKt
import androidx.lifecycle.ViewModelStoreOwner as o99
import kotlin.Lazy as xk4

class ViewModelStoreSupplierAlt(
    private val owner: xk4<o99>
) : () -> ViewModelStore {
    /**
     * Calls storeOf on every invoke; nothing is cached here.
     */
    override fun invoke(): ViewModelStore = ViewModelLazyKt.storeOf(owner, "owner.viewModelStore")
}
