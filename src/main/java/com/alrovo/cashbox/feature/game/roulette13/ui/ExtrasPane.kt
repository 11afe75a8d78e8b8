/*
 * Renders a scrollable pane of optional side-bet buttons, drawing only the groups whose Extra
 * value is in the enabled set, always in the same top-to-bottom order whatever order that set has.
 * Every button is an ExtraBetItem that reads its highlight from the caller's set of string keys
 * and reports that same key through onToggle when tapped. The pane remembers nothing but its
 * scroll position, so the caller has to update selected for a highlight to change. Labels of the
 * half-range groups are computed from items, while every other label and key is fixed.
 * ExtraBetItem draws one tappable rounded surface and swaps to a fixed highlight colour when
 * selected.
 */
package com.alrovo.cashbox.feature.game.roulette13.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.alrovo.cashbox.R
import com.alrovo.cashbox.ui.theme.CashboxTheme

/**
 * Keys passed to onToggle are fixed literals (for example "Odd", "doz2", "sector_c", "half1_red",
 * "11_22_33") and never the shown text, so they stay the same whatever language the labels are in.
 * With the defaults, only the colour group and the half group appear, for 12 numbers. Since
 * selected is a Set, each key is either in it or not, and several keys can be highlighted at once.
 */
@Composable
fun ExtrasPane(
    selected: Set<String>,
    enabled: Set<Extra> = setOf(
        Extra.HALF,
        Extra.COLORS,
    ),
    items: Int = 12,
    onToggle: (String) -> Unit
) {
    // Sections are 16dp apart and the whole pane scrolls when the enabled groups are taller than
    // the space given.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(16.dp)

    ) {

        // Odd and Even share one row at equal weight, so each takes half the width less the 8dp
        // gap.
        if (enabled.contains(Extra.ODD)) {
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                ExtraBetItem(
                    modifier = Modifier.weight(1f),
                    text = stringResource(id = R.string.odd),
                    isSelected = selected.contains("Odd"),
                    onSelect = { onToggle("Odd") }
                )
                ExtraBetItem(
                    modifier = Modifier.weight(1f),
                    text = stringResource(id = R.string.even),
                    isSelected = selected.contains("Even"),
                    onSelect = { onToggle("Even") }
                )
            }
        }
        // Black and Red are stacked at full width. These two colours are reused by the
        // half-and-colour group below, so a change to one should be matched there.
        if (enabled.contains(Extra.COLORS)) {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),


                ) {
                ExtraBetItem(
                    modifier = Modifier.fillMaxWidth(),
                    text = stringResource(id = R.string.black),
                    color = Color(0xFF333333),
                    isSelected = selected.contains("Black"),
                    onSelect = { onToggle("Black") },
                    contentColor = Color.White
                )
                ExtraBetItem(
                    modifier = Modifier.fillMaxWidth(),
                    text = stringResource(id = R.string.red),
                    color = Color(0xFFE53935),
                    isSelected = selected.contains("Red"),
                    onSelect = { onToggle("Red") },
                    contentColor = Color.White
                )
            }
        }

        // The three dozen buttons split the row into thirds. Each label is the localized word plus
        // " 1", " 2" or " 3" and is drawn in titleSmall instead of the default titleMedium. Keys
        // are doz1 to doz3.
        if (enabled.contains(Extra.DOZENS)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                ExtraBetItem(
                    modifier = Modifier.weight(1f),
                    text = stringResource(id = R.string.dozen) + " 1",
                    isSelected = selected.contains("doz1"),
                    onSelect = { onToggle("doz1") },
                    textStyle = MaterialTheme.typography.titleSmall
                )
                ExtraBetItem(
                    modifier = Modifier.weight(1f),
                    text = stringResource(id = R.string.dozen) + " 2",
                    isSelected = selected.contains("doz2"),
                    onSelect = { onToggle("doz2") },
                    textStyle = MaterialTheme.typography.titleSmall
                )
                ExtraBetItem(
                    modifier = Modifier.weight(1f),
                    text = stringResource(id = R.string.dozen) + " 3",
                    isSelected = selected.contains("doz3"),
                    onSelect = { onToggle("doz3") },
                    textStyle = MaterialTheme.typography.titleSmall
                )
            }
        }
        // Six sector buttons, A to F, are laid out as two rows of three in one shared colour. The
        // letters are plain text, not resources, and the keys run sector_a to sector_f.
        if (enabled.contains(Extra.SECTORS)) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {

                    ExtraBetItem(
                        modifier = Modifier.weight(1f),
                        text = "A",
                        color = Color(0xFF4CB0CD),
                        isSelected = selected.contains("sector_a"),
                        onSelect = { onToggle("sector_a") },
                        contentColor = Color.White
                    )
                    ExtraBetItem(
                        modifier = Modifier.weight(1f),
                        text = "B",
                        color = Color(0xFF4CB0CD),
                        isSelected = selected.contains("sector_b"),
                        onSelect = { onToggle("sector_b") },
                        contentColor = Color.White
                    )
                    ExtraBetItem(
                        modifier = Modifier.weight(1f),
                        text = "C",
                        color = Color(0xFF4CB0CD),
                        isSelected = selected.contains("sector_c"),
                        onSelect = { onToggle("sector_c") },
                        contentColor = Color.White
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {

                    ExtraBetItem(
                        modifier = Modifier.weight(1f),
                        text = "D",
                        color = Color(0xFF4CB0CD),
                        isSelected = selected.contains("sector_d"),
                        onSelect = { onToggle("sector_d") },
                        contentColor = Color.White
                    )
                    ExtraBetItem(
                        modifier = Modifier.weight(1f),
                        text = "E",
                        color = Color(0xFF4CB0CD),
                        isSelected = selected.contains("sector_e"),
                        onSelect = { onToggle("sector_e") },
                        contentColor = Color.White
                    )
                    ExtraBetItem(
                        modifier = Modifier.weight(1f),
                        text = "F",
                        color = Color(0xFF4CB0CD),
                        isSelected = selected.contains("sector_f"),
                        onSelect = { onToggle("sector_f") },
                        contentColor = Color.White
                    )
                }
            }

        }
        if (enabled.contains(Extra.HALF)) {

            // Integer division puts any odd leftover in the upper half: items = 13 gives 13 / 2 =
            // 6, so the labels read "1-6" and "7-13".
            val lowerHalf = 1..((items / 2))      // {1 to 6} for 12 items
            val upperHalf = ((items / 2) + 1)..items   // {7 to 12} for 12 items
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The label is built from the range's first and last values, so it follows items.
                // The key stays half1 or half2 whatever the range is.
                ExtraBetItem(
                    modifier = Modifier.weight(1f),
                    text = "${lowerHalf.first}-${lowerHalf.last}",
                    isSelected = selected.contains("half1"),
                    onSelect = { onToggle("half1") }
                )
                ExtraBetItem(
                    modifier = Modifier.weight(1f),
                    text = "${upperHalf.first}-${upperHalf.last}",
                    isSelected = selected.contains("half2"),
                    onSelect = { onToggle("half2") }
                )
            }
        }

        // The ranges are computed here in the same way as in the half group, so both groups show
        // matching bounds for the same items value. The 2x2 grid has one row per half and one
        // column per colour, red then black.
        if (enabled.contains(Extra.HALF_COLORS)) {

            val lowerHalf = 1..((items / 2))
            val upperHalf = ((items / 2) + 1)..items

            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // A label such as "1-6 Red" joins the range with the localized colour word.
                    // The key, for example half1_red, does not hold the numbers.
                    ExtraBetItem(
                        modifier = Modifier.weight(1f),
                        text = "${lowerHalf.first}-${lowerHalf.last} ${stringResource(id = R.string.red)}",
                        color = Color(0xFFE53935),
                        isSelected = selected.contains("half1_red"),
                        onSelect = { onToggle("half1_red") },
                        contentColor = Color.White,
                    )
                    ExtraBetItem(
                        modifier = Modifier.weight(1f),
                        text = "${lowerHalf.first}-${lowerHalf.last} ${stringResource(id = R.string.black)}",
                        color = Color(0xFF333333),
                        isSelected = selected.contains("half1_black"),
                        onSelect = { onToggle("half1_black") },
                        contentColor = Color.White,
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    ExtraBetItem(
                        modifier = Modifier.weight(1f),
                        text = "${upperHalf.first}-${upperHalf.last} ${stringResource(id = R.string.red)}",
                        color = Color(0xFFE53935),
                        isSelected = selected.contains("half2_red"),
                        onSelect = { onToggle("half2_red") },
                        contentColor = Color.White
                    )
                    ExtraBetItem(
                        modifier = Modifier.weight(1f),
                        text = "${upperHalf.first}-${upperHalf.last} ${stringResource(id = R.string.black)}",
                        color = Color(0xFF333333),
                        isSelected = selected.contains("half2_black"),
                        onSelect = { onToggle("half2_black") },
                        contentColor = Color.White
                    )
                }
            }

        }
        // These labels and keys are fixed literals and do not change with items. Each button
        // stands for the numbers named in its label.
        if (enabled.contains(Extra.MIRRORED)) {

            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    ExtraBetItem(
                        modifier = Modifier.weight(1f),
                        text = "12 & 21",
                        isSelected = selected.contains("12_21"),
                        onSelect = { onToggle("12_21") }
                    )
                    ExtraBetItem(
                        modifier = Modifier.weight(1f),
                        text = "13 & 31",
                        isSelected = selected.contains("13_31"),
                        onSelect = { onToggle("13_31") }
                    )
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    ExtraBetItem(
                        modifier = Modifier.weight(1f),
                        text = "23 & 32",
                        isSelected = selected.contains("23_32"),
                        onSelect = { onToggle("23_32") }
                    )
                    ExtraBetItem(
                        modifier = Modifier.weight(1f),
                        text = "11 & 22 & 33",
                        isSelected = selected.contains("11_22_33"),
                        onSelect = { onToggle("11_22_33") }
                    )
                }

            }
        }

    }
}

/**
 * Callers must supply a modifier because each one passes a scope-specific one, weight inside a Row
 * or fillMaxWidth inside a Column. Colours and the text style default to the current
 * MaterialTheme.
 */
@Composable
fun ExtraBetItem(
    modifier: Modifier,
    text: String,
    color: Color = MaterialTheme.colorScheme.surface,
    isSelected: Boolean = false,
    onSelect: () -> Unit = {},
    textStyle: TextStyle = MaterialTheme.typography.titleMedium,
    contentColor: Color = MaterialTheme.colorScheme.onSurface
) {
    val shape = MaterialTheme.shapes.medium
    // When selected, the fixed highlight colour replaces the passed color, so a selected red,
    // black or sector button looks the same as any other selected button.
    val containerColor = if (isSelected) Color(0xFFFFA500) else color
    // Selection also forces white text and overrides contentColor. This keeps the label readable
    // on the highlight colour whatever the unselected text colour was.
    val textColor = if (isSelected) {
        Color.White
    } else {
        contentColor
    }
    // The whole Surface is the click target and calls onSelect directly. contentColor is handed
    // down to the Text, which sets no colour of its own, so it takes textColor unless the style
    // carries a colour.
    Surface(
        onClick = onSelect,
        modifier = modifier,
        shape = shape,
        color = containerColor,
        contentColor = textColor,
        shadowElevation = 1.dp

    ) {
        // Padding is applied before height, so the 48dp content box sits inside 8dp of padding
        // above and below, making every button 64dp tall. This holds whatever text style is
        // passed.
        Row(
            modifier = Modifier
                .padding(horizontal = 12.dp, vertical = 8.dp)
                .height(48.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,

            ) {
            // One line at most, so a long localized label is cut off instead of wrapping. Buttons
            // in a row therefore stay the same height.
            Text(
                text = text,
                maxLines = 1,
                style = textStyle
            )
        }
    }
}


/**
 * With the default enabled set this preview shows the Black and Red buttons, then the "1-6" and
 * "7-12" buttons. Nothing is highlighted, and taps do nothing.
 */
@Composable
@Preview
fun ExtrasPanePreview() {
    // The theme wrapper supplies the shapes, colours and typography that ExtraBetItem reads from
    // MaterialTheme.
    CashboxTheme {
        ExtrasPane(
            items = 12,
            selected = setOf(),
            onToggle = {}
        )
    }
}
