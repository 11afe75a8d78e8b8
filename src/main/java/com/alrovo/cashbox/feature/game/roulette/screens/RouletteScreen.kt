/*
 * Renders a roulette betting screen: it gets a bet view model and a game view model from the
 * CashierApi, and puts the roulette board inside DefaultGameLayout. Board taps go to
 * BetViewModel.toggleSelect. The selection that comes back through the bet state is split by
 * BetMode into the numbers and extras the board highlights. The Numbers/Extra mode is held only in
 * local Compose state.
 */
package com.alrovo.cashbox.feature.game.roulette.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alrovo.cashbox.feature.betting.presentation.BetViewModel
import com.alrovo.cashbox.feature.game.presentation.GameViewModel
import com.alrovo.cashbox.feature.game.roulette13.screens.Bet
import com.alrovo.cashbox.feature.game.roulette13.screens.BetMode
import com.alrovo.cashbox.feature.game.roulette13.ui.ResponsiveRouletteContent
import com.alrovo.cashbox.feature.game.roulette13.ui.Skin
import com.alrovo.cashbox.feature.game.ui.DefaultGameLayout
import com.alrovo.cashbox.http.api.CashierApi
import com.alrovo.cashbox.ui.theme.CashboxTheme

@Composable
fun RouletteScreen(
    api: CashierApi,
    gameId: Int,
    skin: Skin = Skin.DEFAULT,
    gameName: String,
    onBack: () -> Unit,
    isDoubleZero: Boolean,
    onReceiptsClick: () -> Unit = { },
    onEventsClick: () -> Unit = {}
) {
    // remember keeps the mode across recompositions but not across configuration changes, so it
    // resets to Numbers then.
    val betMode = remember { mutableStateOf(BetMode.Numbers) }

    /* ── ViewModels ── */
    val betViewModel: BetViewModel =
        viewModel(factory = BetViewModel.factory(api))

    // viewModel calls the factory only when no instance exists yet in the current
    // ViewModelStoreOwner; later recompositions reuse that instance.
    val gameViewModel: GameViewModel =
        viewModel(factory = GameViewModel.factory(api))

    /* ── State flows ── */
    val uiState by betViewModel.state.collectAsStateWithLifecycle()
    // A snapshot state read during composition, so a change here recomposes the screen too.
    val gameState = gameViewModel.state.value
    val printJobs = betViewModel.printJobs

    /* ── Layout & Content ── */
    DefaultGameLayout(
        betsVm = betViewModel,
        printJobs = printJobs,
        gameState = gameState,
        alias = "",
        gameId = gameId,
        gameName = gameName,
        onBack = onBack,
        onReceiptsClick = onReceiptsClick,
        onFetchEvents = gameViewModel::fetchEvents,
        onEventsClick = onEventsClick
    ) {
        // The bet state holds one list for both modes, so it is split by mode into label sets;
        // duplicate labels collapse into one entry.
        val numbers = uiState.selected
            .filter { it.mode == BetMode.Numbers }
            .map { it.label }
            .toSet()

        val extras = uiState.selected
            .filter { it.mode == BetMode.Extra }
            .map { it.label }
            .toSet()

        val currentBetMode by betMode

        // Keyed on betViewModel so the lambda keeps the same identity across recompositions;
        // number bets pass 36 to Bet and extras below pass 2.
        val betNumber = remember(betViewModel) {
            { number: String ->
                betViewModel.toggleSelect(Bet(number, 36), BetMode.Numbers)
            }
        }

        val betExtra = remember(betViewModel) {
            { label: String ->
                betViewModel.toggleSelect(Bet(label, 2), BetMode.Extra)
            }
        }

        // No key is needed because the betMode state object itself never changes.
        val onBetModeChange = remember {
            { newMode: BetMode ->
                betMode.value = newMode
            }
        }

        ResponsiveRouletteContent(
            isDoubleZero = isDoubleZero,
            mode = currentBetMode,
            skin = skin,
            items = 36,
            selectedNumbers = numbers,
            selectedExtra = extras,
            onToggleNumber = betNumber,
            onToggleExtra = betExtra,
            onModeChange = onBetModeChange
        )
    }
}

/**
 * Uses a default-constructed CashierApi with the double-zero layout; skin and click callbacks keep
 * their defaults.
 */
@Preview
@Composable
private fun RoulettePreview() {
    CashboxTheme {
        RouletteScreen(
            api = CashierApi(),
            gameId = 119,
            gameName = "Minimalitos",
            onBack = {},
            isDoubleZero = true
        )
    }
}
