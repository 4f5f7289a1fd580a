/*
 * Gives the login screen its three actions. The code step gets the cookie and user identifier,
 * packed as CodeOtpFragmentArgs in a private action class. The password login and the account form
 * carry no arguments and use only an action id.
 */
package com.syverio.appcompania.views.initialaccess.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.syverio.appcompania.R
import unnamed.CodeOtpFragmentArgs

/** Where the login screen goes. */
class LoginFragmentDirections private constructor() {
    private data class ToCodeOtp(val args: CodeOtpFragmentArgs) : NavDirections {
        override val actionId: Int = R.id.action_loginFragment_to_codeOtpFragment
        /**
         * A new bundle is built from args on each read.
         */
        override val arguments get() = args.toBundle()
    }

    companion object {
        fun actionLoginFragmentToCodeOtpFragment(vssCookie: String, userIdentifier: String): NavDirections =
            ToCodeOtp(CodeOtpFragmentArgs(vssCookie, userIdentifier))

        fun actionLoginFragmentToLoginWithPasswordFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_loginFragment_to_loginWithPasswordFragment)

        fun actionLoginFragmentToCreateAccountFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_loginFragment_to_createAccountFragment)
    }
}
