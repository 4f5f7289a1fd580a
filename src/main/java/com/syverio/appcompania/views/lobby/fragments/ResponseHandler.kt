/*
 * Runs onDone only when the response pair has both of its flags set.
 */
package com.syverio.appcompania.views.lobby.fragments

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import unnamed.LambdaBase

class ResponseHandler(
    val onDone: Function0<Unit>
) : LambdaBase(1), Function1<Pair<Boolean, Boolean>, Unit> {
    override fun invoke(response: Pair<Boolean, Boolean>) {
        val isAccepted = response.first
        val reload = response.second
        // For example, (true, true) runs onDone, while (true, false) and (false, true) do nothing.
        if (isAccepted && reload) {
            onDone.invoke()
        }
    }
}
