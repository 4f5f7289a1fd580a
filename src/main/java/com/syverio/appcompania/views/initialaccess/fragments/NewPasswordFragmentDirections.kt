package com.syverio.appcompania.views.initialaccess.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/** Where the new-password screen goes: back to the email step to get a new code. */
class NewPasswordFragmentDirections private constructor() {
    private data class ToRecoveryEmail(val fromLogin: Boolean) : NavDirections {
        override val actionId: Int = R.id.action_newPasswordFragment_to_recoveryEmailFragment
        override val arguments get() = Bundle().apply { putBoolean("fromLogin", fromLogin) }
    }

    companion object {
        fun actionNewPasswordFragmentToRecoveryEmailFragment(fromLogin: Boolean): NavDirections = ToRecoveryEmail(fromLogin)
    }
}
