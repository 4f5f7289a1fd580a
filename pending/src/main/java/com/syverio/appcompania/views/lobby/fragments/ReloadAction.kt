/*
 * Runs an optional caller callback first, then resets and reloads the lobby view model's state,
 * then refreshes the cart.
 */
package com.syverio.appcompania.views.lobby.fragments

import kotlin.jvm.functions.Function0
import unnamed.LambdaBase

class ReloadAction(
    val onDone: Function0<Unit>?,
    val fragment: LobbyFragment
) : LambdaBase(0), Function0<Unit> {
    override fun invoke() {
        // A null onDone is skipped, and the reload still runs.
        onDone?.invoke()

        val viewModel = fragment.lobbyViewModel

        viewModel.clearSelection()
        viewModel.refresh()
        viewModel.clearFilters()
        viewModel.resetPaging()

        // loadLobby runs only after the four resets above.
        viewModel.loadLobby()

        viewModel.stateLiveData.j(viewModel.currentState())

        fragment.cartViewModel.refreshCart()
    }
}
