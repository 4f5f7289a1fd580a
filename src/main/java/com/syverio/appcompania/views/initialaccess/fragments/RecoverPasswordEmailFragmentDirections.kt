/*
 * Gives the recovery email step its one action, to the new-password screen. The companion function
 * packs the cookie and the isEdit flag into NewPasswordFragmentArgs, and the private action class
 * hands them over as a bundle.
 */
package com.syverio.appcompania.views.initialaccess.fragments

import androidx.navigation.NavDirections
import com.syverio.appcompania.R
import unnamed.NewPasswordFragmentArgs

/** Where the recovery email step goes: the code and the new password. */
class RecoverPasswordEmailFragmentDirections private constructor() {
    private data class ToNewPassword(val args: NewPasswordFragmentArgs) : NavDirections {
        override val actionId: Int = R.id.action_recoveryEmailFragment_to_newPasswordFragment
        override val arguments get() = args.toBundle()
    }

    companion object {
        fun actionRecoveryEmailFragmentToNewPasswordFragment(vssCookie: String, isEdit: Boolean): NavDirections =
            ToNewPassword(NewPasswordFragmentArgs(vssCookie, isEdit))
    }
}
