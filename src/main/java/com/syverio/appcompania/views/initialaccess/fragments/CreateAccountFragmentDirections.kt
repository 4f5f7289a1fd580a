/*
 * Gives the account form its one action, to the password login; it carries no arguments, so
 * ActionOnlyNavDirections with the action id is enough.
 */
package com.syverio.appcompania.views.initialaccess.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/** Where the account form goes. */
class CreateAccountFragmentDirections private constructor() {
    companion object {
        fun actionCreateAccountFragmentToLoginWithPasswordFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_createAccountFragment_to_loginWithPasswordFragment)
    }
}
