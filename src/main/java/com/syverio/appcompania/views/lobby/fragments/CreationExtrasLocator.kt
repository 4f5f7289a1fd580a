/*
 * Gives the CreationExtras for view model creation: the owner's default extras when it supports
 * them, otherwise an empty set.
 */
package com.syverio.appcompania.views.lobby.fragments

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import kotlin.jvm.functions.Function0
import androidx.lifecycle.viewmodel.CreationExtras
import unnamed.LambdaBase
import kotlin.Lazy
import unnamed.ViewModelLazyKt

class CreationExtrasLocator(val ownerLazy: Lazy<*>) : LambdaBase(0), Function0<CreationExtras> {
    /**
     * The owner comes from ViewModelLazyKt.ownerOf, and any non-factory owner yields
     * CreationExtras.Empty.
     */
    override fun invoke(): CreationExtras =
        (ViewModelLazyKt.ownerOf(ownerLazy) as? HasDefaultViewModelProviderFactory)
            ?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
}
