/*
 * Picks the factory used to create a view model by finding the owner behind the lazy through
 * ViewModelLazyKt.ownerOf.
 */
package com.syverio.appcompania.views.newmydiscount.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import unnamed.LambdaBase
import kotlin.Lazy
import unnamed.ViewModelLazyKt

class ViewModelFactoryProviderC(
    @JvmField val fragment: Fragment,
    @JvmField val ownerLazy: Lazy<*>,
) : LambdaBase(0), Function0<Any?> {
    override fun invoke(): Any? {
        val owner = ViewModelLazyKt.ownerOf(ownerLazy)
        // The owner's default factory is used when it implements
        // HasDefaultViewModelProviderFactory, and otherwise the fragment's own default factory is
        // used.
        return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
    }
}
