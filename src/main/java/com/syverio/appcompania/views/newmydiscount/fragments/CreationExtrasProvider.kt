/*
 * Produces the CreationExtras for building a view model by finding the owner behind the lazy
 * through ViewModelLazyKt.ownerOf and taking that owner's default extras when it offers them.
 */
package com.syverio.appcompania.views.newmydiscount.fragments

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import unnamed.LambdaBase
import kotlin.Lazy
import unnamed.ViewModelLazyKt

class CreationExtrasProvider(
    @JvmField val ownerLazy: Lazy<*>,
) : LambdaBase(0), Function0<Any?> {
    override fun invoke(): Any? {
        val owner = ViewModelLazyKt.ownerOf(ownerLazy)
        // Falls back to empty extras when the owner provides none
        return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
    }
}
