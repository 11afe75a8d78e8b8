/*
 * Race game screen: it gets the bet and game view models, picks the event with the smallest
 * numeric public id, and loads race bets for that event. It then shows race content inside the
 * shared game layout. Each confirmed or combined selection is priced from the current odds and
 * added to the bet selection in Extra mode.
 */
package com.alrovo.cashbox.feature.game.race.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.alrovo.cashbox.feature.betting.presentation.BetViewModel
import com.alrovo.cashbox.feature.game.presentation.GameViewModel
import com.alrovo.cashbox.feature.game.race.ui.RaceContent
import com.alrovo.cashbox.feature.game.race.ui.Selection
import com.alrovo.cashbox.feature.game.roulette13.screens.Bet
import com.alrovo.cashbox.feature.game.roulette13.screens.BetMode
import com.alrovo.cashbox.feature.game.ui.DefaultGameLayout
import com.alrovo.cashbox.http.api.CashierApi

@Composable
fun RaceScreen(
    api: CashierApi,
    gameId: Int,
    gameName: String,
    items: Int = 6,
    onBack: () -> Unit,
    onReceiptsClick: () -> Unit = {},
    onEventsClick: () -> Unit = {},
) {
    val betViewModel: BetViewModel =
        viewModel(factory = BetViewModel.factory(api))
    val gameViewModel: GameViewModel =
        viewModel(factory = GameViewModel.factory(api))

    // Read straight from gameViewModel.state on each recomposition, unlike betState, which is
    // collected with lifecycle awareness.
    val gameState = gameViewModel.state.value
    val betState = betViewModel.state.collectAsStateWithLifecycle()

    // Event with the lowest public id
    val nearestEvent = gameState.events.minByOrNull { it.publicId.toIntOrNull() ?: Int.MAX_VALUE }

    // Fetch race bets for the nearest event
    LaunchedEffect(nearestEvent) {
        // Non-numeric public ids rank as Int.MAX_VALUE, so ids "7", "3" and "x" pick "3". The
        // effect restarts when that event changes and fetches nothing when there are no events.
        nearestEvent?.let { betViewModel.fetchRaceBets(it.id) }
    }

    val printJobs = betViewModel.printJobs


    DefaultGameLayout(
        betsVm = betViewModel,
        printJobs = printJobs,
        gameState = gameState,
        alias = "",
        gameId = gameId,
        gameName = gameName,
        onBack = onBack,
        onReceiptsClick = onReceiptsClick,
        onFetchEvents = remember(gameViewModel) { { id: Int -> gameViewModel.fetchEvents(id) } },
        onEventsClick = onEventsClick
    ) {
        // A combination is added as one separate bet per selection, each priced through the same
        // path as a single confirm.
        val onCombine = remember(betState, betViewModel) { { selections: List<Selection> ->
            selections.forEach { selection -> handleConfirm(betState, betViewModel, selection) }
        } }
    RaceContent(
        items = items,
        onCombine = onCombine,
        onConfirm = { selection ->
            handleConfirm(betState, betViewModel, selection)
        }
    )
    }

}

private fun handleConfirm(
    betState: State<BetViewModel.State>,
    betViewModel: BetViewModel,
    selection: Selection
) {
    // -------- Convert to Bet --------
    // Exacta overrides the win odd, trifecta overrides both
    val odd = betState.value.odds?.let { oddsResponse ->
        var baseOdd =
            if (selection.isSolo) {
                // Returning here exits handleConfirm, so no bet is added when a required position
                // is missing.
                val first = selection.first ?: return // guard
                // A missing win odd, or no odds response at all, gives a multiplier of 1.0.
                oddsResponse.getWinOdd(first) ?: 1.0
            } else 1.0

        // An exacta replaces the base odd with the odd for the first and second pair.
        if (selection.isExacta) {
            val first = selection.first ?: return
            val second = selection.second ?: return
            baseOdd = oddsResponse.getExactaOdd(first, second) ?: 1.0
        }

        // A trifecta ignores baseOdd and uses the odd for all three positions.
        if (selection.isTrifecta) {
            val first = selection.first ?: return
            val second = selection.second ?: return
            val third = selection.third ?: return
            oddsResponse.getTrifectaOdd(first, second, third) ?: 1.0
        } else baseOdd
    } ?: 1.0

    // -------- Create Bet --------
    val bet = Bet(
        label = selection.toPretty(),
        multiplier = odd
    )

    // Every race bet is added in BetMode.Extra, with its odd as the multiplier.
    betViewModel.addToSelected(bet, BetMode.Extra)
}
