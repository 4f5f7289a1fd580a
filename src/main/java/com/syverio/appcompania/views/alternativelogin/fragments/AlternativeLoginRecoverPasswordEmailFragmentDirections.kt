package com.syverio.appcompania.views.alternativelogin.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.syverio.appcompania.R
import unnamed.AlternativeLoginNewPasswordFragmentArgs

/**
 * Where the recovery email screen goes: the terms or the help pages, or the step where the emailed
 * code is typed with the new password.
 */
class AlternativeLoginRecoverPasswordEmailFragmentDirections private constructor() {
    private data class ToCode(val args: AlternativeLoginNewPasswordFragmentArgs) : NavDirections {
        override val actionId: Int = R.id.action_alternativeLoginEmail_to_alternativeLoginCodeFragment
        override val arguments get() = args.toBundle()
    }

    companion object {
        fun actionAlternativeLoginEmailToAlternativeLoginTermsFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_alternativeLoginEmail_to_alternativeLoginTermsFragment)

        fun actionAlternativeLoginEmailToAlternativeLoginHelpFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_alternativeLoginEmail_to_alternativeLoginHelpFragment)

        fun actionAlternativeLoginEmailToAlternativeLoginCodeFragment(email: String): NavDirections =
            ToCode(AlternativeLoginNewPasswordFragmentArgs(email = email))
    }
}
