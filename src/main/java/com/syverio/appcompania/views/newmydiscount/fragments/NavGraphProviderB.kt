/*
 * On each call, finds the back-stack entry of new_my_discount_nav_graph through the fragment's
 * NavController, so view models can share that graph's scope.
 */
package com.syverio.appcompania.views.newmydiscount.fragments

import androidx.fragment.app.Fragment
import com.syverio.appcompania.R
import androidx.navigation.NavBackStackEntry
import unnamed.LambdaBase
import unnamed.NavigationHelper

class NavGraphProviderB(
    @JvmField val fragment: Fragment,
) : LambdaBase(0), Function0<NavBackStackEntry> {
    /**
     * getBackStackEntry throws IllegalArgumentException when the graph is not on the back stack.
     */
    override fun invoke(): NavBackStackEntry = NavigationHelper.findNavController(fragment)
        .getBackStackEntry(R.id.new_my_discount_nav_graph)
}
