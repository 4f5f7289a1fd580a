/*
 * On each call, returns what ViewModelFactories.create builds from the host activity and the
 * back-stack entry.
 */
package com.syverio.appcompania.views.newmydiscount.fragments

import androidx.fragment.app.Fragment
import androidx.navigation.NavBackStackEntry
import unnamed.LambdaBase
import kotlin.Lazy
import unnamed.ViewModelFactories

class ActivityBackStackStoreB(
    @JvmField val fragment: Fragment,
    @JvmField val backStackEntry: Lazy<NavBackStackEntry>,
) : LambdaBase(0), Function0<Any?> {
    /**
     * requireActivity throws IllegalStateException while the fragment is detached, and reading the
     * lazy entry here resolves it on first use.
     */
    override fun invoke(): Any? = ViewModelFactories.create(
        fragment.requireActivity(),
        backStackEntry.value,
    )
}
