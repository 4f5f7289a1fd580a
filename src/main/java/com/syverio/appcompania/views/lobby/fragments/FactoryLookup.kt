/*
 * Finds the ViewModelProvider.Factory for a view model, taking it from the owner when possible and
 * from the fragment otherwise.
 */
package com.syverio.appcompania.views.lobby.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import kotlin.jvm.functions.Function0
import unnamed.LambdaBase
import kotlin.Lazy
import unnamed.ViewModelLazyKt

class FactoryLookup(
    val fragment: Fragment,
    val ownerLazy: Lazy<*>
) : LambdaBase(0), Function0<ViewModelProvider.Factory> {
    /**
     * The safe cast yields null for unsupported owners, so
     * fragment.defaultViewModelProviderFactory is used instead.
     */
    override fun invoke(): ViewModelProvider.Factory =
        (ViewModelLazyKt.ownerOf(ownerLazy) as? HasDefaultViewModelProviderFactory)
            ?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
}
