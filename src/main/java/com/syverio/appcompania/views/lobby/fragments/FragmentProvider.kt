/*
 * Returns the constructor's Fragment unchanged on each call, never a new instance.
 */
package com.syverio.appcompania.views.lobby.fragments

import androidx.fragment.app.Fragment
import kotlin.jvm.functions.Function0
import unnamed.LambdaBase

class FragmentProvider(val fragment: Fragment) : LambdaBase(0), Function0<Fragment> {
    override fun invoke(): Fragment = fragment
}
