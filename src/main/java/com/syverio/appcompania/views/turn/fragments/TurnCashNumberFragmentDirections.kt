/*
 * Gives the cash-register screen's single action as NavDirections with no arguments.
 */
package com.syverio.appcompania.views.turn.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/** The cash-register screen's navigation (turn_navigation). */
object TurnCashNumberFragmentDirections {
    /**
     * No arguments are passed: the next screen reads the current turn from stored preferences.
     */
    fun actionTurnCashNumberFragmentToTurnRedeemableFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_turnCashNumberFragment_to_turnRedeemableFragment)
}
