/*
 * Renders a number-picking lottery screen whose chosen numbers become bets in the shared bet
 * selection. Lotto100Screen owns the current number and the keypad's visibility, places
 * Lotto100Content inside DefaultGameLayout, and opens a keypad dialog when the number display is
 * tapped. Lotto100Content is stateless: its counter, Clear and Random buttons report new numbers
 * upward through onValueChange. Only Select turns the current number into a Bet, which is sent to
 * BetViewModel together with the configured multiplier.
 */
package com.alrovo.cashbox.feature.game.lotto100.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alrovo.cashbox.feature.betting.presentation.BetViewModel
import com.alrovo.cashbox.feature.game.lotto100.ui.Lotto100ScreenDialogHook
import com.alrovo.cashbox.feature.game.lotto100.ui.Lotto100ValueCounter
import com.alrovo.cashbox.feature.game.presentation.GameViewModel
import com.alrovo.cashbox.feature.game.roulette13.screens.Bet
import com.alrovo.cashbox.feature.game.roulette13.screens.BetMode
import com.alrovo.cashbox.feature.game.ui.DefaultGameLayout
import com.alrovo.cashbox.http.api.CashierApi
import com.alrovo.cashbox.ui.theme.CashboxTheme

@Composable
fun Lotto100Screen(
    api: CashierApi,
    gameId: Int,
    alias: String = "lotto100_",
    multiplier: Int = 80,
    // The highest number offered; LOTOX caps it at 50.
    maxNumber: Int = 99,
    gameName: String,
    onBack: () -> Unit,
    onReceiptsClick: () -> Unit = {},
    onEventsClick: () -> Unit = {}
) { var betViewModel: BetViewModel = viewModel(factory = BetViewModel.factory(api))

    val gameViewModel: GameViewModel = viewModel(
        factory = GameViewModel.factory(api)
    )
    val game = gameViewModel.state.value
    val betSelected = betViewModel.state.collectAsStateWithLifecycle().value.selected
    val printJobs = betViewModel.printJobs

    // The one current number, read by the counter, seeded into the keypad as its initial value,
    // and read when Select builds a bet; it starts at 0, the counter's minimum.
    var value by remember { mutableIntStateOf(0) }
    // Kept as a MutableState object rather than a delegate, so the layout's callbacks and the
    // dialog read and write it through .value.
    var showKeypad = remember { mutableStateOf(false) }

    // Keyed on gameViewModel, so recompositions reuse the same lambda instance while the view
    // model stays the same.
    var onFetchEvents: (Int) -> Unit = remember(gameViewModel) {
        { id -> gameViewModel.fetchEvents(id) }
    }
    DefaultGameLayout(
        betViewModel,
        printJobs,
        game,
        alias,
        gameId,
        gameName,
        onBack,
        onReceiptsClick,
        onFetchEvents,
        onEventsClick
    ) {
        // Numbers are zero-padded to two characters before becoming a bet, so 7 becomes "07" and
        // 42 stays "42"; padStart never shortens, and maxNumber keeps values within two digits.
        Lotto100Content(
            value = value,
            maxNumber = maxNumber,
            onValueChange = { value = it },
            onDisplayClick = { showKeypad.value = true },
            onSelect = { number ->
                val bet = Bet(number.toString().padStart(2, '0'), multiplier)
                betViewModel.addToSelected(bet, BetMode.Numbers)
            }
        )
    }

    // The keypad result is capped at maxNumber before it is stored, so picking 120 with maxNumber
    // 50 stores 50; the dialog then hides itself.
    Lotto100ScreenDialogHook(
        initial = value,
        show = showKeypad.value,
        hide = { showKeypad.value = false },
        onPicked = { selectedValue ->
            value = selectedValue.coerceAtMost(maxNumber)
            showKeypad.value = false
        }
    )
}

/**
 * Holds no state of its own; every change goes to the caller through onValueChange, and the shown
 * value comes only from the value parameter.
 */
@Composable
fun Lotto100Content(
    value: Int,
    maxNumber: Int = 99,
    onValueChange: (Int) -> Unit,
    onDisplayClick: () -> Unit,
    onSelect: (Int) -> Unit
) {
    // Resets to 0, the same lower bound the counter uses.
    fun clear() {
        onValueChange(0)
    }

    // Kotlin's IntRange.random is inclusive at both ends, so random(0, 99) can yield 0 or 99.
    fun random(from: Int, to: Int) {
        onValueChange((from..to).random())
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(12.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // These bounds must agree with random(0, maxNumber) and the two-digit padding used for
        // bets. With wrapAround off, the counter stops at 0 and maxNumber instead of cycling.
        Lotto100ValueCounter(
            value = value,
            max = maxNumber,
            min = 0,
            wrapAround = false,
            isSelected = false,
            onDisplayClick = onDisplayClick,
            onValueChange = onValueChange
        )

        Spacer(modifier = Modifier.height(32.dp))

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Clear and Random each take weight(1f), so they split the row equally, with an
                // 8dp gap between them.
                Button(
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.error,
                        contentColor = MaterialTheme.colorScheme.onError
                    ),
                    modifier = Modifier.weight(1f),
                    shape = MaterialTheme.shapes.medium,
                    onClick = { clear() },
                    content = ComposableSingletonsLotto100ScreenKt.clearButtonContent
                )
                Button(
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.secondary,
                        contentColor = MaterialTheme.colorScheme.onSecondary
                    ),
                    modifier = Modifier.weight(1f),
                    shape = MaterialTheme.shapes.medium,
                    onClick = { random(0, maxNumber) },
                    content = ComposableSingletonsLotto100ScreenKt.randomButtonContent
                )
            }

            // Submits the number currently shown and leaves it unchanged, so pressing Select again
            // passes the same number to addToSelected again.
            Button(
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.tertiary,
                    contentColor = MaterialTheme.colorScheme.onTertiary
                ),
                shape = MaterialTheme.shapes.medium,
                onClick = { onSelect(value) },
                content = ComposableSingletonsLotto100ScreenKt.selectButtonContent
            )
        }
    }
}

@Preview
@Composable
fun Lotto100Preview() {
    CashboxTheme {
        // Uses the default maxNumber of 99 and no-op callbacks, so the value stays fixed at 0 in
        // the preview.
        Lotto100Content(value = 0, onValueChange = {}, onDisplayClick = {}, onSelect = {})
    }
}
