/*
 * Draws a two-button header for switching between the Numbers and Extra bet modes, with a count
 * badge on each button. The caller owns the mode. A tap only reports the chosen mode through
 * onModeChange, and the highlight moves only when the caller passes the new mode back in.
 */
package com.alrovo.cashbox.feature.game.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Badge
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.alrovo.cashbox.R
import com.alrovo.cashbox.feature.game.roulette13.screens.BetMode

/**
 * numbersCount and extraCount only control the badges. A value of zero or below hides that
 * button's badge.
 */
@Composable
fun SegmentedHeader(
    mode: BetMode,
    numbersCount: Int,
    extraCount: Int,
    onModeChange: (BetMode) -> Unit
) {
    SingleChoiceSegmentedButtonRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp, start = 12.dp, end = 12.dp, bottom = 0.dp)
    ) {
        // The selected state is worked out from mode on each recomposition rather than stored, so
        // tapping a button that is already selected just calls onModeChange again with the same
        // value.
        SegmentedButton(
            selected = mode == BetMode.Numbers,
            onClick = { onModeChange(BetMode.Numbers) },
            shape = MaterialTheme.shapes.medium,
            colors = SegmentedButtonDefaults.colors(
                activeContainerColor = MaterialTheme.colorScheme.primary,
                activeContentColor   = MaterialTheme.colorScheme.onPrimary
            ),
            border = SegmentedButtonDefaults.borderStroke(Color.Transparent, 0.dp),
            icon = { },
            label = {
                Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                    Text(stringResource(R.string.numbers))
                    // For example, numbersCount = 3 shows the label, an 8 dp gap and a badge
                    // reading "3". With 0, both the gap and the badge are left out, so the label
                    // is the text alone.
                    if (numbersCount > 0) {
                        Spacer(Modifier.width(8.dp))
                        Badge { Text(numbersCount.toString()) }
                    }
                }
            }
        )
        // This spacer sits inside the segmented row and puts an 8 dp gap between the two buttons.
        Spacer(Modifier.width(8.dp))
        SegmentedButton(
            selected = mode == BetMode.Extra,
            onClick = { onModeChange(BetMode.Extra) },
            shape = MaterialTheme.shapes.medium,
            colors = SegmentedButtonDefaults.colors(
                activeContainerColor = MaterialTheme.colorScheme.primary,
                activeContentColor   = MaterialTheme.colorScheme.onPrimary
            ),
            border = SegmentedButtonDefaults.borderStroke(Color.Transparent, 0.dp),
            icon = { },
            label = {
                Row(verticalAlignment = Alignment.Top,  horizontalArrangement = Arrangement.Start) {
                    Text(stringResource(R.string.extra))
                    // This follows the same rule as the Numbers badge, using extraCount instead.
                    if (extraCount > 0) {
                        Spacer(Modifier.width(8.dp))
                        Badge { Text(extraCount.toString()) }
                    }
                }
            }
        )
    }
}
