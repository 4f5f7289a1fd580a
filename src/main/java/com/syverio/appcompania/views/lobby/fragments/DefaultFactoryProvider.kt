/*
 * Picks the ViewModelProvider.Factory for a view model: the owner's default factory when it
 * provides one, otherwise the given fragment's default factory.
 */
package com.syverio.appcompania.views.lobby.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import kotlin.jvm.functions.Function0
import unnamed.LambdaBase
import kotlin.Lazy
import unnamed.ViewModelLazyKt

class DefaultFactoryProvider(
    val fragment: Fragment,
    val ownerLazy: Lazy<*>
) : LambdaBase(0), Function0<ViewModelProvider.Factory> {
    /**
     * For example, an owner that is not a HasDefaultViewModelProviderFactory yields
     * fragment.defaultViewModelProviderFactory.
     */
    override fun invoke(): ViewModelProvider.Factory =
        (ViewModelLazyKt.ownerOf(ownerLazy) as? HasDefaultViewModelProviderFactory)
            ?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
}
