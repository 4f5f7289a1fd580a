/*
 * One navigation action from the new-password screen, with no arguments, held as an
 * ActionOnlyNavDirections with only its id.
 */
package com.syverio.appcompania.views.alternativelogin.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/** Where the alternative new-password screen goes: the terms page. */
class AlternativeLoginNewPasswordFragmentDirections private constructor() {
    companion object {
        /**
         * Each call returns a fresh request with an empty argument bundle.
         */
        fun actionAlternativeLoginNewPasswordFragmentToAlternativeLoginTermsFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_alternativeLoginNewPasswordFragment_to_alternativeLoginTermsFragment)
    }
}
