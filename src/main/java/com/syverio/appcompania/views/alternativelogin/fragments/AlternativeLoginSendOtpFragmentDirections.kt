/*
 * Builds the three navigation requests out of the cellphone screen. The code and account routes
 * wrap Args objects whose bundles become the destination's arguments, and the password route
 * carries none.
 */
package com.syverio.appcompania.views.alternativelogin.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.syverio.appcompania.R
import unnamed.AlternativeLoginFlow
import unnamed.CodeOtpFragmentArgs
import unnamed.CreateAccountArgs

/** Where the cellphone screen goes: the code, the password login, or a new account. */
class AlternativeLoginSendOtpFragmentDirections private constructor() {
    private data class ToCodeOtp(val args: CodeOtpFragmentArgs) : NavDirections {
        override val actionId: Int = R.id.action_alternativeLoginSendOtpFragment_to_alternativeLoginCodeOtpFragment
        /**
         * arguments is a getter, so every read builds a new Bundle from args.
         */
        override val arguments get() = args.toBundle()
    }

    private data class ToCreateAccount(val args: CreateAccountArgs) : NavDirections {
        override val actionId: Int = R.id.action_alternativeLoginSendOtpFragment_to_alternativeLoginCreateAccountFragment
        override val arguments get() = args.toBundle()
    }

    companion object {
        /**
         * openCodeScreen passes the view model's otpReference as vssCookie and packs the number,
         * and whether it may be changed, into flow.
         */
        fun actionAlternativeLoginSendOtpFragmentToAlternativeLoginCodeOtpFragment(vssCookie: String, flow: AlternativeLoginFlow): NavDirections =
            ToCodeOtp(CodeOtpFragmentArgs(vssCookie, flow = flow))

        fun actionAlternativeLoginSendOtpFragmentToAlternativeLoginWithPasswordFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_alternativeLoginSendOtpFragment_to_alternativeLoginWithPasswordFragment)

        /**
         * With no values given, flowType is 0 and firstName null, which is how showCodeNotSent
         * calls it.
         */
        fun actionAlternativeLoginSendOtpFragmentToAlternativeLoginCreateAccountFragment(flowType: Int = 0, firstName: String? = null): NavDirections =
            ToCreateAccount(CreateAccountArgs(flowType, firstName))
    }
}
