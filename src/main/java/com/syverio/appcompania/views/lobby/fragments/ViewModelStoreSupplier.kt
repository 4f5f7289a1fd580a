/*
 * Supplies a ViewModelStore through ViewModelLazyKt.storeOf, passing ownerLazy and the label
 * owner.viewModelStore.
 */
package com.syverio.appcompania.views.lobby.fragments

import androidx.lifecycle.ViewModelStore
import kotlin.jvm.functions.Function0
import unnamed.LambdaBase
import kotlin.Lazy
import androidx.lifecycle.ViewModelStoreOwner
import unnamed.ViewModelLazyKt

class ViewModelStoreSupplier(val ownerLazy: Lazy<ViewModelStoreOwner>) : LambdaBase(0), Function0<ViewModelStore> {
    /**
     * This class keeps no copy of the store, so every invoke calls storeOf anew.
     */
    override fun invoke(): ViewModelStore = ViewModelLazyKt.storeOf(ownerLazy, "owner.viewModelStore")
}
