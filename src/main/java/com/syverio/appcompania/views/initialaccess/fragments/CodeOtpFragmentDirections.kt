/*
 * Builds the code screen's one navigation action. The companion function wraps the cookie and user
 * in CreatePasswordFragmentArgs, and the private action class hands the navigator the action id
 * and those arguments.
 */
package com.syverio.appcompania.views.initialaccess.fragments

import androidx.navigation.NavDirections
import com.syverio.appcompania.R
import unnamed.CreatePasswordFragmentArgs
import unnamed.UserProfile

/** Where the code screen goes: a user without a password sets one. */
class CodeOtpFragmentDirections private constructor() {
    private data class ToCreatePassword(val args: CreatePasswordFragmentArgs) : NavDirections {
        override val actionId: Int = R.id.action_codeOtpFragment_to_createPasswordFragment
        /**
         * A new bundle is built from args on each read.
         */
        override val arguments get() = args.toBundle()
    }

    companion object {
        fun actionCodeOtpFragmentToCreatePasswordFragment(vssCookie: String, user: UserProfile): NavDirections =
            ToCreatePassword(CreatePasswordFragmentArgs(vssCookie, user))
    }
}
