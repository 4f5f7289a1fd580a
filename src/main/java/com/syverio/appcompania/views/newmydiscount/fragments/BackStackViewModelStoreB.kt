/*
 * Returns the ViewModelStore of a navigation back-stack entry. The lazy entry is looked up on the
 * first invoke and then reused on later calls.
 */
package com.syverio.appcompania.views.newmydiscount.fragments

import androidx.navigation.NavBackStackEntry
import unnamed.LambdaBase
import kotlin.Lazy
import androidx.lifecycle.ViewModelStore

class BackStackViewModelStoreB(
    @JvmField val backStackEntry: Lazy<NavBackStackEntry>,
) : LambdaBase(0), Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = backStackEntry.value.viewModelStore
}
