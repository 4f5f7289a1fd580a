/*
 * Returns the same fragment, captured at construction, every time it is called, for APIs that take
 * a producer function.
 */
package com.syverio.appcompania.views.newmydiscount.fragments

import androidx.fragment.app.Fragment
import unnamed.LambdaBase

class FragmentProviderC(
    @JvmField val fragment: Fragment,
) : LambdaBase(0), Function0<Fragment> {
    override fun invoke(): Fragment = fragment
}
