/*
 * One navigation action from the account form, with no arguments: ActionOnlyNavDirections carries
 * just its id.
 */
package com.syverio.appcompania.views.alternativelogin.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/** Where the alternative account form goes: the password login. */
class AlternativeLoginCreateAccountFragmentDirections private constructor() {
    companion object {
        /**
         * navigate throws when the current destination has no action with this id.
         */
        fun actionAlternativeLoginCreateAccountFragmentToAlternativeLoginWithPasswordFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_alternativeLoginCreateAccountFragment_to_alternativeLoginWithPasswordFragment)
    }
}
