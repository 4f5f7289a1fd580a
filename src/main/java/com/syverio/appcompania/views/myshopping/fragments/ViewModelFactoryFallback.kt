/*
 * Picks the ViewModelProvider.Factory for a lazily resolved owner, preferring the owner's own
 * default factory.
 */
package com.syverio.appcompania.views.myshopping.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import unnamed.ViewModelLazyKt

class ViewModelFactoryFallback(
    private val fragment: Fragment,
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        val o = ViewModelLazyKt.ownerOf(owner) as? HasDefaultViewModelProviderFactory
        // When the owner lacks a default factory, the fragment's default factory is used instead,
        // so a factory is always returned.
        return o?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
    }
}
