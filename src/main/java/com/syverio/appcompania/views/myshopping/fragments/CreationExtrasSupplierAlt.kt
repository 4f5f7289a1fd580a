/*
 * Builds CreationExtras on each call by resolving the lazily held owner and reading its default
 * extras.
 */
package com.syverio.appcompania.views.myshopping.fragments

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.ViewModelStoreOwner
import unnamed.ViewModelLazyKt

class CreationExtrasSupplierAlt(
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        val o = ViewModelLazyKt.ownerOf(owner) as? HasDefaultViewModelProviderFactory
        // An owner that is not HasDefaultViewModelProviderFactory gives CreationExtras.Empty.
        return o?.defaultViewModelCreationExtras ?: CreationExtras.Empty
    }
}
