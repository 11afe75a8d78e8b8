package com.alrovo.cashbox.feature.game.lotto100.screens

import com.alrovo.cashbox.feature.betting.presentation.BetViewModel
import com.alrovo.cashbox.feature.game.presentation.GameViewModel

// Bound reference to handleSelect, capturing the game state and the bet view model
internal class HandleSelectReference(
    private val gameState: GameViewModel.State,
    private val vm: BetViewModel,
) : (List<Int>) -> Unit {
    /**
     * Forwards the new selection list unchanged, together with the state captured at construction.
     */
    override fun invoke(p0: List<Int>) {
        handleSelect(gameState, vm, p0)
    }
}

private fun handleSelect(
    state: GameViewModel.State,
    vm: BetViewModel,
    it: List<Int>,
) {
    // Without a selected game the selection is dropped and setSelection is never called.
    val game = state.selectedGame
    if (game != null) vm.setSelection(it)
}
