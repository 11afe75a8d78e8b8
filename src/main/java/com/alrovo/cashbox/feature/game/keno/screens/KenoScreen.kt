/*
 * Builds the keno betting screen. A player either picks up to ten numbers from 1 to 80, shown one
 * group at a time, or taps an extra bet, and each choice is added to the receipt held by
 * BetViewModel. KenoScreen owns the draft set of picked numbers and wires KenoContent's callbacks
 * to handleConfirm and handleAdditional. Those two look up the multiplier in GameViewModel's state
 * and call addToSelected. KenoContent switches between the number picker and the list of extra
 * bets, and shows the tab header only when getAdditionalSet finds an extra bet with a positive
 * multiplier.
 */
package com.alrovo.cashbox.feature.game.keno.screens

import android.app.Activity
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowHeightSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alrovo.cashbox.R
import com.alrovo.cashbox.feature.betting.presentation.BetViewModel
import com.alrovo.cashbox.feature.betting.presentation.BetWithValue
import com.alrovo.cashbox.feature.game.keno.ui.SegmentedHeader
import com.alrovo.cashbox.feature.game.presentation.GameViewModel
import com.alrovo.cashbox.feature.game.roulette13.screens.Bet
import com.alrovo.cashbox.feature.game.roulette13.screens.BetMode
import com.alrovo.cashbox.feature.game.ui.DefaultGameLayout
import com.alrovo.cashbox.http.api.CashierApi
import com.alrovo.cashbox.ui.theme.CashboxTheme

/**
 * The returned names double as keys into the game's multipliers map, so getAdditionalSet and
 * handleAdditional use the same strings; HALF_1 maps to "tails" and HALF_2 to "heads".
 */
fun Additional.toBetName(): String = when (this) {
    Additional.EVENS -> "evens"
    Additional.HALF_1 -> "tails"
    Additional.HALF_2 -> "heads"
}

@Composable
fun KenoScreen(
    api: CashierApi,
    gameId: Int,
    gameName: String,
    onBack: () -> Unit,
    onReceiptsClick: () -> Unit = {},
    onEventsClick: () -> Unit = {}
) {
    // Both view models come from factories built around the same api instance, so the bet receipt
    // and the game data share one client.
    val betViewModel = viewModel<BetViewModel>(factory = BetViewModel.factory(api))

    val gameViewModel: GameViewModel = viewModel(factory = GameViewModel.factory(api))
    val gameState = gameViewModel.state.value

    // The draft is held with remember, not rememberSaveable, so picked numbers last only while
    // this composition lives; it is cleared by confirm and by reset.
    val draftState = remember { mutableStateOf<Set<Int>>(emptySet()) }

    // These are the bets already on the receipt, not the draft; KenoContent only counts them per
    // BetMode for the header badges.
    val selected = betViewModel.state.collectAsStateWithLifecycle().value.selected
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
        onFetchEvents = { gameViewModel.fetchEvents(gameId, "keno") },
        onEventsClick = onEventsClick,
    ) {
        // The toggle copies the set to a list and back, and toSet keeps insertion order, so
        // numbers stay in the order they were picked. For example, picking 12, then 5, then
        // tapping 12 again leaves {5}.
        KenoContent(
            selected = draftState.value,
            onToggleNumber = { number ->
                draftState.value = draftState.value.toMutableList().apply {
                    if (contains(number)) remove(number) else add(number)
                }.toSet()
            },
            onConfirm = { handleConfirm(betViewModel, gameState, draftState) },
            onClear = { draftState.value = emptySet() },
            additional = getAdditionalSet(gameState.multipliers),
            onAdditional = { additional -> handleAdditional(gameState, betViewModel, additional) },
            receiptSelected = selected
        )
    }
}

/**
 * Reached only from the footer's confirm button, which is disabled on an empty draft, and the
 * picker caps the draft at ten, so betName runs from keno1 to keno10.
 */
internal fun handleConfirm(
    betViewModel: BetViewModel,
    currentState: GameViewModel.State,
    draftState: MutableState<Set<Int>>
) {
    val betName = "keno${draftState.value.size}"
    // With no entry for this pick count the multiplier falls back to 1.
    val multiplier = currentState.multipliers[betName] ?: 1
    // The label keeps the draft's pick order. For example, picking 12 then 5 gives the label
    // "keno2_12_5", added in BetMode.Numbers.
    betViewModel.addToSelected(
        bet = Bet(
            label = "${betName}_${draftState.value.joinToString("_")}",
            multiplier = multiplier,
        ),
        mode = BetMode.Numbers
    )
    // Clearing after addToSelected means each confirm adds exactly one numbers bet and the grid
    // starts empty again.
    draftState.value = emptySet()
}

/**
 * An extra bet is offered only if its key is present with a value above zero; a missing key counts
 * as 0.0. The set keeps insertion order, so the extra list shows halves 1, evens, then halves 2.
 */
private fun getAdditionalSet(multipliers: Map<String, Double>): Set<Additional> {
    val additional = mutableSetOf<Additional>()
    (multipliers["tails"] ?: 0.0).takeIf { it > 0 }?.let {
        additional.add(Additional.HALF_1)
    }
    (multipliers["evens"] ?: 0.0).takeIf { it > 0 }?.let {
        additional.add(Additional.EVENS)
    }
    (multipliers["heads"] ?: 0.0).takeIf { it > 0 }?.let {
        additional.add(Additional.HALF_2)
    }
    return additional
}

internal fun handleAdditional(
    currentState: GameViewModel.State,
    betViewModel: BetViewModel,
    additional: Additional
) {
    // Unlike numbers, an extra bet needs no draft: one tap adds it straight to the receipt in
    // BetMode.Extra.
    val betName = additional.toBetName()
    // A missing multiplier falls back to 1.0, though getAdditionalSet only offers options whose
    // multiplier is above zero.
    val multiplier = currentState.multipliers[betName] ?: 1.0
    betViewModel.addToSelected(
        bet = Bet(label = betName, multiplier = multiplier),
        mode = BetMode.Extra
    )
}

@Composable
internal fun KenoContent(
    modifier: Modifier = Modifier,
    receiptSelected: List<BetWithValue> = emptyList(),
    selected: Set<Int>,
    additional: Set<Additional>,
    onConfirm: () -> Unit,
    onClear: () -> Unit,
    onToggleNumber: (Int) -> Unit,
    onAdditional: (Additional) -> Unit,
) {
    // The cast requires LocalContext to be an Activity, because calculateWindowSizeClass takes
    // one.
    val activity = LocalContext.current as Activity
    val windowSizeClass = calculateWindowSizeClass(activity)
    // Only an expanded height class gives three groups; compact and medium heights get four groups
    // of twenty.
    val useThreeGroups = windowSizeClass.heightSizeClass > WindowHeightSizeClass.Medium

    // Stato UI del tab GENERAL / ADDITIONAL
    var mode by remember { mutableStateOf(Mode.GENERAL) }

    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {

        // With no extra bets the header is replaced by a 40dp spacer, keeping the picker at the
        // same vertical offset.
        if (additional.isNotEmpty()) {
            SegmentedHeader(
                mode = mode,
                generalCount = receiptSelected.count { it.mode == BetMode.Numbers },
                additionalCount = receiptSelected.count { it.mode == BetMode.Extra },
                onModeChange = { mode = it }
            )
        } else {
            Spacer(
                modifier = Modifier.height(40.dp),
            )
        }

        // Animates between the picker and the extra list whenever the header changes mode.
        AnimatedContent(
            targetState = mode,
            modifier = Modifier.fillMaxHeight(),
            label = "bet-mode"
        ) { state ->
            when (state) {
                Mode.GENERAL -> KenoPicker(
                    draft = selected,
                    onToggleNumber = onToggleNumber,
                    onConfirm = onConfirm,
                    onClear = onClear,
                    useThreeGroups = useThreeGroups
                )

                // Each entry adds one extra bet per tap through onAdditional; there is no draft or
                // confirm step here.
                Mode.ADDITIONAL -> Column( // Lista delle scommesse aggiuntive
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    additional.forEach { type ->
                        ExtraBetItem(
                            modifier = Modifier.fillMaxWidth(),
                            text = additionalText(type = type),
                            color = when (type) {
                                // Evens uses the theme surface, while both halves use a fixed dark
                                // grey with white text.
                                Additional.EVENS -> MaterialTheme.colorScheme.surface
                                else -> Color(0xFF333333)
                            },
                            contentColor = when (type) {
                                Additional.EVENS -> MaterialTheme.colorScheme.onSurface
                                else -> Color.White
                            },
                            onSelect = {
                                onAdditional(type)
                            }
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun additionalText(
    type: Additional,
): String {
    return when (type) {
        // Each option resolves its label from string resources, unlike the footer buttons, whose
        // labels are literals.
        Additional.EVENS -> stringResource(R.string.evens)
        Additional.HALF_1 -> stringResource(R.string.half_1)
        Additional.HALF_2 -> stringResource(R.string.half_2)
    }
}

/**
 * When isSelected is true, the orange fill and white text override color and contentColor;
 * KenoContent never passes isSelected, so its items use the colors it gives.
 */
@Composable
fun ExtraBetItem(
    modifier: Modifier = Modifier,
    text: String,
    color: Color = MaterialTheme.colorScheme.surface,
    isSelected: Boolean = false,
    onSelect: () -> Unit = {},
    textStyle: TextStyle = MaterialTheme.typography.titleMedium,
    contentColor: Color = MaterialTheme.colorScheme.onSurface,
) {
    Surface(
        onClick = onSelect,
        modifier = modifier,
        shape = MaterialTheme.shapes.medium,
        color = if (isSelected) Color(0xFFFFA500) else color,
        contentColor = if (isSelected) Color.White else contentColor,
        shadowElevation = 1.dp,
    ) {
        Row(
            modifier = Modifier
                .padding(horizontal = 12.dp, vertical = 8.dp)
                .height(48.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = text,
                maxLines = 1,
                style = textStyle
            )
        }
    }
}

@Composable
fun KenoPicker(
    draft: Set<Int>,
    onConfirm: () -> Unit,
    onClear: () -> Unit,
    onToggleNumber: (Int) -> Unit,
    useThreeGroups: Boolean,
    modifier: Modifier = Modifier
) {
    // The group index is saveable, but the group list is rebuilt from useThreeGroups, so a kept
    // index can fall outside the new list.
    var group by rememberSaveable { mutableIntStateOf(0) }

    val groups = remember(useThreeGroups) {
        // Three groups split as 1–35, 36–70, 71–80; four groups are 1–20, 21–40, 41–60, 61–80.
        if (useThreeGroups) listOf(1..35, 36..70, 71..80)
        else listOf(1..20, 21..40, 41..60, 61..80)
    }

    // se cambia il numero di gruppi, evita indice fuori range
    LaunchedEffect(groups.size) {
        // For example, with group 3 (61–80) selected, switching to three groups leaves indices
        // 0..2, so the group resets to 0.
        if (group !in groups.indices) group = 0
    }

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.Start
    ) {
        // Selettore gruppo: chips in un'unica riga
        Row(
            modifier = Modifier.padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each chip takes an equal share of the row's width, so three or four chips always
            // fill it.
            groups.forEachIndexed { index, range ->
                FilterChip(
                    selected = group == index,
                    onClick = { group = index },
                    label = {
                        Box(modifier = Modifier.fillMaxWidth()) {
                            // The label prints the range's ends, such as "71–80".
                            Text("${range.first}–${range.last}", modifier = Modifier.align(Alignment.Center))
                        }
                    },
                    modifier = Modifier.weight(1f),
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = MaterialTheme.colorScheme.primary,
                        selectedLabelColor = MaterialTheme.colorScheme.onPrimary
                    )
                )
            }
        }

        // Griglia con i numeri del gruppo selezionato
        val numbers = remember(group, groups) { groups.getOrElse(group) { groups.first() }.toList() }

        LazyVerticalGrid(
            columns = GridCells.Fixed(5),
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Five fixed columns give four rows for a group of twenty and seven rows for a group
            // of thirty-five.
            items(numbers.size) { index ->
                val n = numbers[index]
                val selected = draft.contains(n)
                // Once ten numbers are picked, every unpicked cell is disabled while picked ones
                // stay enabled so they can be removed. For example, with ten picked, tapping 42
                // (not picked) does nothing.
                val enabled = selected || draft.size < 10

                Surface(
                    onClick = { onToggleNumber(n) },
                    enabled = enabled,
                    shape = MaterialTheme.shapes.medium,
                    color = if (selected) MaterialTheme.colorScheme.secondary
                    else MaterialTheme.colorScheme.surface,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1f)
                ) {
                    Box(Modifier.fillMaxSize()) {
                        Text(
                            text = n.toString(),
                            modifier = Modifier.align(Alignment.Center),
                            style = MaterialTheme.typography.titleMedium
                        )
                    }
                }
            }
        }

        // The footer gets the same draft set, so its buttons enable as soon as one number is
        // picked.
        KenoFooter(
            selected = draft,
            onClear = onClear,
            onConfirmClick = onConfirm
        )
    }
}

@Composable
private fun KenoFooter(
    modifier: Modifier = Modifier,
    selected: Set<Int>,
    onClear: () -> Unit,
    onConfirmClick: () -> Unit,
) {
    Box(
        modifier = modifier
            .fillMaxWidth(),
    ) {
        Row(
            modifier = Modifier
                .padding(12.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Reset and confirm are both disabled on an empty draft, so handleConfirm never builds
            // a "keno0" bet.
            ElevatedButton(
                onClick = onClear,
                enabled = selected.isNotEmpty(),
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp),
                shape = MaterialTheme.shapes.medium,
                contentPadding = PaddingValues(horizontal = 5.dp),
                colors = ButtonDefaults.elevatedButtonColors(containerColor = MaterialTheme.colorScheme.surface)
            ) {
                Text("Resetta")
            }

            Button(
                onClick = onConfirmClick,
                enabled = selected.isNotEmpty(),
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp),
                shape = MaterialTheme.shapes.medium,
                contentPadding = PaddingValues(horizontal = 5.dp)
            ) {
                Text("Conferma")
            }
        }
    }
}

@Preview
@Composable
fun KenoContentPreview() {
    CashboxTheme {
        // Ten picked numbers show the limit, with every other cell disabled, and all three extras
        // make the tab header visible.
        KenoContent(
            selected = setOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10),
            onConfirm = {},
            onClear = {},
            onToggleNumber = {},
            additional = setOf(Additional.HALF_1, Additional.EVENS, Additional.HALF_2),
            onAdditional = {}
        )
    }
}
