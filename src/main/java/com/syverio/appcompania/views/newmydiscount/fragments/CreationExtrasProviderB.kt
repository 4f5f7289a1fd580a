/*
 * Produces the CreationExtras for building a view model by finding the owner behind the lazy
 * through ViewModelLazyKt.ownerOf.
 */
package com.syverio.appcompania.views.newmydiscount.fragments

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import unnamed.LambdaBase
import kotlin.Lazy
import unnamed.ViewModelLazyKt

class CreationExtrasProviderB(
    @JvmField val ownerLazy: Lazy<*>,
) : LambdaBase(0), Function0<Any?> {
    override fun invoke(): Any? {
        val owner = ViewModelLazyKt.ownerOf(ownerLazy)
        // If the owner does not implement HasDefaultViewModelProviderFactory, CreationExtras.Empty
        // is returned instead.
        return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
    }
}
