/*
 * Lays out a roulette betting screen with a number grid and a pane of extra bets, arranged
 * according to the available width. All selection state stays with the caller: the two selected
 * sets come in as parameters, and every tap goes back out through onToggleNumber or onToggleExtra.
 * The screen therefore redraws only when the caller passes new sets. The skin decides which extra
 * bet groups are offered. At 600dp or wider, both panes sit side by side; on narrower screens, a
 * segmented header and the caller's mode show one pane at a time.
 */
package com.alrovo.cashbox.feature.game.roulette13.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.alrovo.cashbox.feature.game.roulette13.screens.BetMode
import com.alrovo.cashbox.feature.game.ui.SegmentedHeader
import com.alrovo.cashbox.ui.theme.CashboxTheme

@Preview(showBackground = true)
@Composable
fun ResponsiveRouletteContentPreview() {
    // Renders with no selections, Numbers mode and a double zero wheel, leaving skin at
    // MINIMALITOS so only two extras appear.
    CashboxTheme { Surface { ResponsiveRouletteContent(selectedNumbers = setOf(),
        selectedExtra = setOf(),
        onToggleNumber = {},
        onToggleExtra = {},
        onModeChange = {},
        items = 12, mode = BetMode.Numbers, isDoubleZero = true) } }
}

@Composable
fun ResponsiveRouletteContent(
    modifier: Modifier = Modifier,
    isDoubleZero: Boolean,
    mode: BetMode,
    skin: Skin = Skin.MINIMALITOS,
    items: Int = 12,
    selectedNumbers: Set<String>,
    selectedExtra: Set<String>,
    onToggleNumber: (String) -> Unit,
    onToggleExtra: (String) -> Unit,
    onModeChange: (BetMode) -> Unit
) {
    // ANIMALITOS and DEFAULT offer all seven extra groups; any other skin, including the default
    // MINIMALITOS, gets only halves and colors.
    val extras = if (skin == Skin.ANIMALITOS || skin == Skin.DEFAULT) {
        setOf(
            Extra.ODD, Extra.HALF, Extra.COLORS, Extra.SECTORS,
            Extra.HALF_COLORS, Extra.DOZENS, Extra.MIRRORED
        )
    } else {
        setOf(  Extra.HALF, Extra.COLORS)
    }
    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        // Width alone picks the layout, so resizing across 600dp swaps between the two-pane row
        // and the single-pane column.
        val isTablet = maxWidth >= 600.dp // simple breakpoint

        if (isTablet) {
            // Both panes take weight 1f and split the width evenly; mode and onModeChange are not
            // used in this branch because nothing needs switching.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                Surface(
                    modifier = Modifier.weight(1f),
                    tonalElevation = 1.dp,
                    shadowElevation = 0.dp,
                    shape = MaterialTheme.shapes.medium
                ) {
                    NumberBetItems(Modifier.fillMaxSize(),isDoubleZero, selectedNumbers, skin, items, onToggleNumber )
                }

                Surface(
                    modifier = Modifier.weight(1f),
                    tonalElevation = 1.dp,
                    shadowElevation = 0.dp,
                    shape = MaterialTheme.shapes.medium
                ) {
                    ExtrasPane(selectedExtra, extras, items) { onToggleExtra(it) }
                }
            }
        } else {
            Column(
                modifier = Modifier
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The counts come from the sizes of the selected sets, so the header also reflects
                // picks made in the pane that is currently hidden.
                SegmentedHeader(
                    mode = mode,
                    numbersCount = selectedNumbers.size,
                    extraCount = selectedExtra.size,
                    onModeChange = onModeChange
                )
                // Keyed on mode, so each switch from the header animates from the old pane to the
                // new one.
                AnimatedContent(
                    targetState = mode,
                    label = "bet-mode",
                ) { targetMode ->
                    when (targetMode) {
                        BetMode.Numbers -> {
                            // Mirror the tablet grid for numbers
                            NumberBetItems(Modifier.weight(1f), isDoubleZero, selectedNumbers, skin, items, onToggleNumber)
                        }
                        BetMode.Extra -> {
                            ExtrasPane(selectedExtra, extras, items, onToggleExtra)
                        }
                    }
                }
            }
        }
    }
}
