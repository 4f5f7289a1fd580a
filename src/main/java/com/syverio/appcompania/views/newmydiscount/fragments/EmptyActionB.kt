/*
 * A single shared no-argument callback that does nothing and returns Unit.
 */
package com.syverio.appcompania.views.newmydiscount.fragments

import unnamed.LambdaBase

object EmptyActionB : LambdaBase(0), Function0<Unit> {
    override fun invoke() = Unit
}
