/*
 * Turns a picked set of numbers into a bet and adds it to the selection. HandleSelectReference is
 * a function object that holds the game state and BetViewModel, so it can be passed as a
 * (List<Int>) -> Unit callback. Each call forwards to handleSelect, which names the bet and looks
 * up its multiplier.
 */
package com.alrovo.cashbox.feature.game.lotto100.screens

import com.alrovo.cashbox.feature.betting.presentation.BetViewModel
import com.alrovo.cashbox.feature.game.presentation.GameViewModel
import com.alrovo.cashbox.feature.game.roulette13.screens.Bet
import com.alrovo.cashbox.feature.game.roulette13.screens.BetMode

// Bound reference to handleSelect, capturing the game state and the bet view model
internal class HandleSelectReference(
    private val gameState: GameViewModel.State,
    private val vm: BetViewModel,
) : (List<Int>) -> Unit {
    override fun invoke(numbers: List<Int>) {
        handleSelect(gameState, vm, numbers)
    }
}

private fun handleSelect(
    state: GameViewModel.State,
    vm: BetViewModel,
    numbers: List<Int>,
) {
    // One, two or three numbers pick the game; an empty list or more than three returns and adds
    // nothing.
    val gameKey = when (numbers.size) {
        1 -> "quiniela"
        2 -> "pale"
        3 -> "tripleta"
        else -> return
    }
    // Numbers are zero-padded to two digits, so [5, 12] gives "pale_05_12", while 100 stays "100".
    val label = "${gameKey}_" + numbers.joinToString("_") { n -> n.toString().padStart(2, '0') }
    // A game missing from the multipliers map still adds a bet, with multiplier 0.
    val multiplier = state.multipliers[gameKey] ?: 0
    vm.addToSelected(Bet(label, multiplier), mode = BetMode.Extra)
}
