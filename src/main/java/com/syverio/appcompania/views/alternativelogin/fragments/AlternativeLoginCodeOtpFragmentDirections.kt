/*
 * Wraps the password-creation arguments in a navigation request. The private constructor leaves
 * only the companion's factory, and the destination reads the arguments from the bundle that
 * toBundle builds.
 */
package com.syverio.appcompania.views.alternativelogin.fragments

import androidx.navigation.NavDirections
import com.syverio.appcompania.R
import unnamed.CreatePasswordFragmentArgs
import unnamed.UserProfile

/** Where the alternative code screen goes: a user without a password sets one. */
class AlternativeLoginCodeOtpFragmentDirections private constructor() {
    private data class ToCreatePassword(val args: CreatePasswordFragmentArgs) : NavDirections {
        override val actionId: Int = R.id.action_alternativeLoginCodeOtpFragment_to_alternativeLoginCreatePasswordFragment
        override val arguments get() = args.toBundle()
    }

    companion object {
        /**
         * vssCookie goes by position and registerData by name, so any other Args parameters keep
         * their defaults.
         */
        fun actionAlternativeLoginCodeOtpFragmentToAlternativeLoginCreatePasswordFragment(vssCookie: String, registerData: UserProfile): NavDirections =
            ToCreatePassword(CreatePasswordFragmentArgs(vssCookie, registerData = registerData))
    }
}
