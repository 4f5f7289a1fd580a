/*
 * Returns the same Fragment instance, captured at construction, on every call.
 */
package com.syverio.appcompania.views.lobby.fragments

import androidx.fragment.app.Fragment
import kotlin.jvm.functions.Function0
import unnamed.LambdaBase

class FragmentAccessor(val fragment: Fragment) : LambdaBase(0), Function0<Fragment> {
    override fun invoke(): Fragment = fragment
}
