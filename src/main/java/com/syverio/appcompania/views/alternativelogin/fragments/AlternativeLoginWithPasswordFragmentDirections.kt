/*
 * One navigation action from the password login, with no arguments, held in an
 * ActionOnlyNavDirections with just its id.
 */
package com.syverio.appcompania.views.alternativelogin.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/** Where the alternative password login goes: the password recovery. */
class AlternativeLoginWithPasswordFragmentDirections private constructor() {
    companion object {
        /**
         * navigate throws unless the current destination defines this action.
         */
        fun actionAlternativeLoginWithPasswordFragmentToAlternativeLoginRecoverPasswordEmailFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_alternativeLoginWithPasswordFragment_to_alternativeLoginRecoverPasswordEmailFragment)
    }
}
