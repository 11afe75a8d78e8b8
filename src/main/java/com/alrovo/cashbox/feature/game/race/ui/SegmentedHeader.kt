/*
 * Renders a full-width, two-option selector that switches between Mode.Multi2 and Mode.Multi3. It
 * holds no state of its own. The caller passes in the current mode and one count per option, and a
 * tap only reports the chosen mode through onModeChange. The highlight therefore moves only when
 * the caller recomposes with the new mode.
 */
package com.alrovo.cashbox.feature.game.race.ui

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
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun SegmentedHeader(
    mode: Mode,
    multi2Count: Int,
    multi3Count: Int,
    onModeChange: (Mode) -> Unit
) {
    SingleChoiceSegmentedButtonRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 12.dp, end = 12.dp)
    ) {
        // Only the button that matches mode gets the theme's primary and onPrimary pair. The
        // transparent zero-width border drops the segment outlines, and the empty icon slot
        // replaces the default selection icon.
        SegmentedButton(
            selected = mode == Mode.Multi2,
            onClick = { onModeChange(Mode.Multi2) },
            shape = MaterialTheme.shapes.medium,
            border = SegmentedButtonDefaults.borderStroke(Color.Transparent, 0.dp),
            colors = SegmentedButtonDefaults.colors(
                activeContainerColor = MaterialTheme.colorScheme.primary,
                activeContentColor = MaterialTheme.colorScheme.onPrimary
            ),
            icon = {}
        ) {
            Row {
                Text("Multy2")
                // The spacer and badge share one guard, so a count of zero or less shows the bare
                // label with no trailing gap; for example, 3 shows the label, an 8 dp gap, then a
                // badge reading "3".
                if (multi2Count > 0) Spacer(Modifier.width(8.dp))
                if (multi2Count > 0) Badge { Text(multi2Count.toString()) }
            }
        }

        // Puts an 8 dp gap between the two buttons inside the row.
        Spacer(Modifier.width(8.dp))

        // Mirrors the first button for Mode.Multi3, with its badge driven by multi3Count.
        SegmentedButton(
            selected = mode == Mode.Multi3,
            onClick = { onModeChange(Mode.Multi3) },
            shape = MaterialTheme.shapes.medium,
            border = SegmentedButtonDefaults.borderStroke(Color.Transparent, 0.dp),
            colors = SegmentedButtonDefaults.colors(
                activeContainerColor = MaterialTheme.colorScheme.primary,
                activeContentColor = MaterialTheme.colorScheme.onPrimary
            ),
            icon = {}
        ) {
            Row {
                Text("Multy3")
                if (multi3Count > 0) Spacer(Modifier.width(8.dp))
                if (multi3Count > 0) Badge { Text(multi3Count.toString()) }
            }
        }
    }
}
