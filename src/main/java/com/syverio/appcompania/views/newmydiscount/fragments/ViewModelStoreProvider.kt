/*
 * Returns the ViewModelStore of the owner held in the lazy, passing the lookup to
 * ViewModelLazyKt.storeOf on every call.
 */
package com.syverio.appcompania.views.newmydiscount.fragments

import unnamed.ViewModelLazyKt
import unnamed.LambdaBase
import kotlin.Lazy
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(
    @JvmField val ownerLazy: Lazy<*>,
) : LambdaBase(0), Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore =
        ViewModelLazyKt.storeOf(ownerLazy, "owner.viewModelStore")
}
