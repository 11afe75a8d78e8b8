/*
 * Builds the three-slot lotto screen, where each slot holds a number from 0 to 99, and places it
 * inside DefaultGameLayout. Lotto100V3Screen gets the bet and game view models, keeps the three
 * values, keypad visibility and the slot being edited as local state, and hands them to
 * Lotto100V3Content. Lotto100V3Content keeps the selected mode (one, two or three numbers), shows
 * that many counters, and on "Añadir" sends only the visible values to the select handler built
 * from the game state and bet view model. SegmentedHeader switches the mode and shows badges
 * counting the bets already selected of each kind.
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
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Badge
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alrovo.cashbox.feature.betting.presentation.BetViewModel
import com.alrovo.cashbox.feature.betting.presentation.BetWithValue
import com.alrovo.cashbox.feature.game.lotto100.ui.Lotto100ScreenDialogHook
import com.alrovo.cashbox.feature.game.lotto100.ui.Lotto100ValueCounter
import com.alrovo.cashbox.feature.game.presentation.GameViewModel
import com.alrovo.cashbox.feature.game.roulette13.screens.BetMode
import com.alrovo.cashbox.feature.game.ui.DefaultGameLayout
import com.alrovo.cashbox.http.api.CashierApi
import com.alrovo.cashbox.ui.theme.CashboxTheme

/**
 * Wires the shared view models to the layout and owns the value state, so the counters and the
 * keypad dialog read and write one list. The content only reports changes upward and never keeps
 * its own copy of the values.
 */
@Suppress("LongParameterList", "LongMethod")
@Composable
fun Lotto100V3Screen(
    api: CashierApi,
    gameId: Int,
    gameName: String,
    onBack: () -> Unit,
    onReceiptsClick: () -> Unit = {},
    onEventsClick: () -> Unit = {}
) {
    // viewModel() returns the instance kept by the nearest ViewModelStoreOwner, so recomposition
    // reuses the same view model instead of building a new one from the factory.
    val betVm: BetViewModel =
        viewModel(factory = BetViewModel.factory(api))
    val gameVm: GameViewModel =
        viewModel(factory = GameViewModel.factory(api))

    // The game state is read straight from the view model, while the bet state below is collected
    // with lifecycle awareness, which collects only while the lifecycle is at least STARTED.
    val gameState = gameVm.state.value
    // Only the selected bets are used here; they feed the per-kind badge counts in the header.
    val selected = betVm.state.collectAsStateWithLifecycle().value.selected

    // Estado local de UI (3 valores)
    val values = remember { mutableStateOf(listOf(0, 0, 0)) }
    // The keypad flag and this index work together: tapping a counter display stores its slot
    // index and opens the keypad, which starts from that slot's current value. A picked number
    // replaces only that slot in a copied list and then closes the dialog.
    val showKeypad = remember { mutableStateOf(false) }
    // Holds a slot index from 0 to 2, matching the counter that was tapped, so indexing the
    // three-element list stays in range.
    val selectedIndex = remember { mutableIntStateOf(0) }

    // --- lógica de selección de jugadas ---
    val handleSelect = HandleSelectReference(gameState, betVm)

    // --- Plantilla genérica del juego ---
    DefaultGameLayout(
        betsVm = betVm,
        printJobs = betVm.printJobs,
        gameState = gameState,
        alias = "l100v3-",
        gameId = gameId,
        gameName = gameName,
        onBack = onBack,
        onReceiptsClick = onReceiptsClick,
        onFetchEvents = remember(gameVm) { { gid: Int -> gameVm.fetchEvents(gid, "lotto100") } },
        onEventsClick = onEventsClick,
        // Contenido específico del juego pasado como composable
        content = {
            Lotto100V3Content(
                values = values.value,
                selected = selected,
                onValueChange = { newVals -> values.value = newVals },
                onDisplayClick = { idx ->
                    selectedIndex.intValue = idx
                    showKeypad.value = true
                },
                onSelect = handleSelect
            )
        }
    )

    // --- Keypad (local al juego) ---
    Lotto100ScreenDialogHook(
        show = showKeypad.value,
        initial = values.value[selectedIndex.intValue],
        hide = { showKeypad.value = false },
        onPicked = { num ->
            val newList = values.value.toMutableList()
            newList[selectedIndex.intValue] = num
            values.value = newList
            showKeypad.value = false
        }
    )
}

//region MODOS (segmented)

private fun Mode.count(): Int = when (this) {
    // The mode count sets how many counters are drawn and how many leading values are sent on add,
    // for example Double gives 2.
    Mode.Single -> 1
    Mode.Double -> 2
    Mode.Triple -> 3
}

//endregion MODOS (segmented)

@Suppress(
    "LongMethod",
    "LambdaParameterInRestartableEffect",
    "AssignedValueIsNeverRead",
    "LongParameterList"
)
/**
 * The values list must have three elements, since the counters index it directly and Reset and
 * Random write three entries. The mode lives in remember here, so it starts as Triple again if
 * this composable leaves the composition.
 */
@Composable
fun Lotto100V3Content(
    values: List<Int>,                        // siempre 3 valores
    selected: List<BetWithValue> = emptyList(),
    onValueChange: (List<Int>) -> Unit,
    onDisplayClick: (Int) -> Unit,
    onSelect: (List<Int>) -> Unit             // devolvemos solo los valores visibles según el modo
) {
    // Modo de juego
    var gameMode by remember { mutableStateOf(Mode.Triple) }
    // Reads the delegated state once, so the header and the counter row use the same mode during
    // this composition.
    val mode = gameMode
    // contadores por tipo
    val countQuiniela = selected.count { it.label.startsWith("quiniela") }
    // Bets are counted by label prefix, so a label such as "tripleta_03_12_27" adds 1 to the
    // tripleta count and a label matching none of the three prefixes adds to no count.
    val countPale = selected.count { it.label.startsWith("pale") }
    val countTripleta = selected.count { it.label.startsWith("tripleta") }

    // The header comes before the column as a separate child of the content slot, so the layout
    // around the content decides where it goes.
    SegmentedHeader(
        mode = mode,
        countQuiniela = countQuiniela,
        countPale = countPale,
        countTripleta = countTripleta,
        onModeChange = {
            gameMode = it
        }
    )

    // The column takes the full size and centers the counters and buttons both ways.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(12.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Fila de contadores (1, 2 o 3 según modo)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top
        ) {
            // Draws only the first mode.count() slots, so in Double slots 0 and 1 are shown while
            // slot 2 keeps its value hidden. Each counter takes an equal weight of the row width,
            // and the compact style is used only when three counters are shown.
            repeat(mode.count()) { i ->
                Lotto100ValueCounter(
                    modifier = Modifier.weight(1f),
                    value = values[i],
                    max = 99,
                    isCompact = mode.count() == 3,
                    0,
                    false,
                    onDisplayClick = { onDisplayClick(i) },
                    onValueChange = { newVal ->
                        val newList = values.toMutableList()
                        newList[i] = newVal
                        onValueChange(newList)
                    }
                )
            }
        }

        Spacer(Modifier.height(32.dp))

        // Botones
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,

            ) {
            // Reset and Random share this row with equal weights. The add button below sends
            // values.slice(0 until count), so with [10, 5, 99] in Double mode the handler gets
            // [10, 5].
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Resetting clears all three slots, including slots hidden by the current mode.
                Button(
                    onClick = { onValueChange(listOf(0, 0, 0)) },
                    modifier = Modifier.weight(1f),
                    shape = MaterialTheme.shapes.medium,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.error,
                        contentColor = MaterialTheme.colorScheme.onError
                    )
                ) { Text("Reiniciar") }
                // Random fills all three slots on its own, each from 0 to 99 inclusive, so
                // repeated numbers can occur and hidden slots change too.
                Button(
                    onClick = {
                        onValueChange(values.map { (0..99).random() })
                    },
                    modifier = Modifier.weight(1f),
                    shape = MaterialTheme.shapes.medium,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.secondary,
                        contentColor = MaterialTheme.colorScheme.onSecondary
                    )
                ) { Text("Aleatorio") }
            }
            // En V3 se envían únicamente los valores visibles según modo
            Button(
                onClick = { onSelect(values.slice(0 until gameMode.count())) },
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.medium,
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.tertiary,
                    contentColor = MaterialTheme.colorScheme.onTertiary
                )
            ) { Text("Añadir") }
        }
    }
}

//region HEADER modes
@Suppress("LongMethod", "FunctionParameterNaming")
@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun SegmentedHeader(
    mode: Mode,
    countQuiniela: Int,
    countPale: Int,
    countTripleta: Int,
    onModeChange: (Mode) -> Unit
) {
    // Each of the three buttons is selected when its mode equals the current one, and a click only
    // reports the new mode upward. The parent stores it and recomposes this header with the new
    // selection.
    SingleChoiceSegmentedButtonRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp)
    ) {
        // Quiniela maps to Single, the mode with one counter.
        SegmentedButton(
            selected = mode == Mode.Single,
            onClick = { onModeChange(Mode.Single) },
            shape = MaterialTheme.shapes.medium,
            colors = SegmentedButtonDefaults.colors(
                activeContainerColor = MaterialTheme.colorScheme.primary,
                activeContentColor = MaterialTheme.colorScheme.onPrimary,
            ),
            border = SegmentedButtonDefaults.borderStroke(color = Color.Transparent, width = 0.dp),
            icon = {},
            label = {
                Row {
                    Text("Quiniela")
                    // The badge and its spacer appear only when the count is above zero, so a kind
                    // with no selected bets shows just its label.
                    if (countQuiniela > 0) {
                        Spacer(Modifier.width(8.dp))
                        Badge {
                            Text("$countQuiniela")
                        }
                    }
                }
            }
        )
        // Puts a fixed 8 dp gap between segmented buttons, since their borders are drawn
        // transparent with zero width.
        Spacer(Modifier.width(8.dp))
        // Palé maps to Double, which shows two counters and sends two values.
        SegmentedButton(
            selected = mode == Mode.Double,
            onClick = { onModeChange(Mode.Double) },
            shape = MaterialTheme.shapes.medium,
            colors = SegmentedButtonDefaults.colors(
                activeContainerColor = MaterialTheme.colorScheme.primary,
                activeContentColor = MaterialTheme.colorScheme.onPrimary,
            ),
            border = SegmentedButtonDefaults.borderStroke(color = Color.Transparent, width = 0.dp),
            icon = {},
            label = {
                Row {
                    Text("Palé")
                    if (countPale > 0) {
                        Spacer(Modifier.width(8.dp))
                        Badge {
                            Text("$countPale")
                        }
                    }
                }
            }
        )
        Spacer(Modifier.width(8.dp))
        // Tripleta maps to Triple, the default mode, which shows all three counters in compact
        // style.
        SegmentedButton(
            selected = mode == Mode.Triple,
            onClick = { onModeChange(Mode.Triple) },
            shape = MaterialTheme.shapes.medium,
            colors = SegmentedButtonDefaults.colors(
                activeContainerColor = MaterialTheme.colorScheme.primary,
                activeContentColor = MaterialTheme.colorScheme.onPrimary,
            ),
            border = SegmentedButtonDefaults.borderStroke(color = Color.Transparent, width = 0.dp),
            icon = {},
            label = {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    Text("Tripleta")
                    if (countTripleta > 0) {
                        Spacer(Modifier.width(8.dp))
                        Badge {
                            Text("$countTripleta")
                        }
                    }
                }
            }
        )
    }
}
//endregion HEADER modes

@Suppress("MagicNumber")
@Preview(showBackground = true)
@Composable
fun Lotto100V3Preview() {
    // The preview uses fixed values and one tripleta bet, so it shows three counters at 10, 5 and
    // 99 and a badge of 1 on Tripleta. All callbacks are empty, so tapping does nothing.
    CashboxTheme {
        // No armamos un gameVm real para el preview; simplemente mostrar controles
        Lotto100V3Content(
            values = listOf(10, 5, 99),
            selected = listOf(BetWithValue("tripleta_03_12_27", 80, 0.0, BetMode.Extra)),
            onValueChange = {},
            onDisplayClick = {},
            onSelect = { }
        )
    }
}
