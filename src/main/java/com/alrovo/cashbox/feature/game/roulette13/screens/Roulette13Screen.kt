/*
 * Renders the roulette-13 betting screen by plugging a bet view model and a game view model into
 * the shared game layout and filling its content slot with the roulette board. Current selections
 * come from the bet view model's state and are split by bet mode into sets of number and extra
 * labels. Each tap on the board goes back to toggleSelect. The number/extra mode picker lives only
 * in local remembered state.
 */
package com.alrovo.cashbox.feature.game.roulette13.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.alrovo.cashbox.feature.betting.presentation.BetViewModel
import com.alrovo.cashbox.feature.game.presentation.GameViewModel
import com.alrovo.cashbox.feature.game.roulette13.ui.ResponsiveRouletteContent
import com.alrovo.cashbox.feature.game.roulette13.ui.Skin
import com.alrovo.cashbox.feature.game.ui.DefaultGameLayout
import com.alrovo.cashbox.http.api.CashierApi
import com.alrovo.cashbox.ui.theme.CashboxTheme

@Composable
fun Roulette13Screen(
    api: CashierApi,
    gameId: Int,
    gameName: String,
    onBack: () -> Unit,
    isDoubleZero: Boolean,
    onReceiptsClick: () -> Unit = {},
    onEventsClick: () -> Unit = {}
) {
    // Local UI-only bet mode picker state
    var modeState by remember { mutableStateOf(BetMode.Numbers) }

    // Targeted VMs
    val betVm: BetViewModel = viewModel(factory = BetViewModel.factory(api))
    // Both view models are built through their factories so they receive the cashier API.
    val gameVm: GameViewModel = viewModel(factory = GameViewModel.factory(api))

    // States
    val betUi by betVm.state.collectAsStateWithLifecycle()
    val gameUi = gameVm.state.value
    val printJobs = betVm.printJobs

    // Memoized callback for fetching events
    val onFetchEvents = remember(gameVm) { { id: Int -> gameVm.fetchEvents(id) } }

    DefaultGameLayout(
        betsVm = betVm,
        printJobs = printJobs,
        gameState = gameUi,
        alias = "r13_",
        gameId = gameId,
        gameName = gameName,
        onBack = onBack,
        onReceiptsClick = onReceiptsClick,
        onFetchEvents = onFetchEvents,
        onEventsClick = onEventsClick
    ) {
        // Build roulette13-specific state
        val selectedNumbers = betUi.selected.filter { it.mode == BetMode.Numbers }.map { it.label }.toSet()
        // Selections are split by their stored mode, so a label picked as an Extra never appears
        // among the selected numbers.
        val selectedExtras: Set<String> = betUi.selected.filter { it.mode == BetMode.Extra }.map { it.label }.toSet()
        val mode = modeState
        val skin = Skin.MINIMALITOS

        // Memoize lambdas to prevent recreation on every recomposition
        val onNumberClick = remember(betVm) { { number: String -> betVm.toggleSelect(Bet(number, 12), BetMode.Numbers) } }
        val onExtraClick = remember(betVm) { { tag: String -> betVm.toggleSelect(Bet(tag, 2), BetMode.Extra) } }
        // No key is needed here: the lambda only writes modeState, and that write recomposes the
        // screen so the new mode reaches the board.
        val onModeChange = remember { { newMode: BetMode -> modeState = newMode } }

        ResponsiveRouletteContent(
            isDoubleZero = isDoubleZero,
            selectedNumbers = selectedNumbers,
            mode = mode,
            selectedExtra = selectedExtras,
            skin = skin,
            onToggleNumber = onNumberClick,
            onToggleExtra = onExtraClick,
            onModeChange = onModeChange
        )
    }
}


/**
 * The preview shows only the empty theme, because the screen itself needs an API instance.
 */
@Preview(name = "Roulette13Screen", showBackground = true, backgroundColor = 0xFF0E3A96)
@Composable
private fun Roulette13Preview() {
    CashboxTheme {
    }
}
