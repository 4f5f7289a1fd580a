/*
 * Picks the factory used to create a view model by finding the owner behind the lazy through
 * ViewModelLazyKt.ownerOf and preferring that owner's default factory.
 */
package com.syverio.appcompania.views.newmydiscount.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import unnamed.LambdaBase
import kotlin.Lazy
import unnamed.ViewModelLazyKt

class ViewModelFactoryProvider(
    @JvmField val fragment: Fragment,
    @JvmField val ownerLazy: Lazy<*>,
) : LambdaBase(0), Function0<Any?> {
    override fun invoke(): Any? {
        // Resolving the owner here, and not at construction, delays that lookup until a factory is
        // requested.
        val owner = ViewModelLazyKt.ownerOf(ownerLazy)
        // Falls back to the fragment's own factory when the owner has none
        return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
    }
}
