/*
 * Binds the bet view model, game state and selected-number state into a no-argument callback that
 * runs handleConfirm with them.
 */
package com.alrovo.cashbox.feature.game.keno.screens

import androidx.compose.runtime.MutableState
import com.alrovo.cashbox.feature.betting.presentation.BetViewModel
import com.alrovo.cashbox.feature.game.presentation.GameViewModel

internal class KenoConfirmAction(  private val vm: BetViewModel,
                          private val gameState: GameViewModel.State,
                          private val selected: MutableState<Set<Int>>
) : (() -> Unit) {

    override fun invoke() {
        handleConfirm(vm, gameState, selected)
    }
}
