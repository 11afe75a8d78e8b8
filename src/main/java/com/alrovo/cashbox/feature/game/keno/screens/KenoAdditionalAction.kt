/*
 * Binds the game state and bet view model into an (Additional) -> Unit callback that sends each
 * chosen option to handleAdditional.
 */
package com.alrovo.cashbox.feature.game.keno.screens

import com.alrovo.cashbox.feature.betting.presentation.BetViewModel
import com.alrovo.cashbox.feature.game.presentation.GameViewModel

internal class KenoAdditionalAction(  private val gameState: GameViewModel.State,
                             private val vm: BetViewModel) : ((Additional) -> Unit) {
    override fun invoke(additional: Additional) {
        handleAdditional(gameState, vm, additional)
    }
}
