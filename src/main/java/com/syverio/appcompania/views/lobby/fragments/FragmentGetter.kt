/*
 * Hands back the Fragment given at construction each time it is invoked.
 */
package com.syverio.appcompania.views.lobby.fragments

import androidx.fragment.app.Fragment
import kotlin.jvm.functions.Function0
import unnamed.LambdaBase

class FragmentGetter(val fragment: Fragment) : LambdaBase(0), Function0<Fragment> {
    override fun invoke(): Fragment = fragment
}
