/*
 * A no-op function returning Unit, with a shared INSTANCE so callers need not allocate one.
 */
package com.syverio.appcompania.views.lobby.fragments

import kotlin.jvm.functions.Function0
import unnamed.LambdaBase

class UnitCallback : LambdaBase(0), Function0<Unit> {
    override fun invoke(): Unit = Unit

    companion object {
        @JvmField
        val INSTANCE = UnitCallback()
    }
}
