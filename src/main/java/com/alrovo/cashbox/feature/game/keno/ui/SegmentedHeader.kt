/*
 * Draws a full-width two-option toggle that switches between Mode.GENERAL and Mode.ADDITIONAL,
 * with an optional count badge beside each label. It holds no state of its own. The caller
 * supplies the current mode and must update it from onModeChange, or a tap fires the callback but
 * the highlight stays put. Both buttons share the same styling: primary colours when active, a
 * transparent zero-width border and no check icon.
 */
package com.alrovo.cashbox.feature.game.keno.ui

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
import com.alrovo.cashbox.feature.game.keno.screens.Mode

/**
 * Both counts default to 0, which hides their badges, so callers may pass only the mode and
 * callback.
 */
@Composable
fun SegmentedHeader(
    mode: Mode,
    generalCount: Int = 0,
    additionalCount: Int = 0,
    onModeChange: (Mode) -> Unit
) {
    // Selection is driven only by comparing each button with the mode argument.
    SingleChoiceSegmentedButtonRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp)
    ) {
        // Botón GENERAL
        SegmentedButton(
            selected = mode == Mode.GENERAL,
            onClick = { onModeChange(Mode.GENERAL) },
            shape = MaterialTheme.shapes.medium,
            border = SegmentedButtonDefaults.borderStroke(Color.Transparent, 0.dp),
            colors = SegmentedButtonDefaults.colors(
                activeContainerColor = MaterialTheme.colorScheme.primary,
                activeContentColor = MaterialTheme.colorScheme.onPrimary
            ),
            // Sin icono de selección
            icon = {},
            label = {
                Row(verticalAlignment = Alignment.Top) { // badge arriba
                    Text(stringResource(R.string.general))
                    // Only positive counts show a badge. For example, 3 shows "3" next to the
                    // label, while 0 or a negative value shows the label alone with no spacer.
                    if (generalCount > 0) {
                        Spacer(Modifier.width(8.dp))
                        Badge { Text(generalCount.toString()) }
                    }
                }
            }
        )

        // Puts an 8 dp gap between the buttons, since each uses the whole medium shape rather than
        // a joined segment shape.
        Spacer(Modifier.width(8.dp))

        // Botón ADICIONAL
        SegmentedButton(
            selected = mode == Mode.ADDITIONAL,
            onClick = { onModeChange(Mode.ADDITIONAL) },
            shape = MaterialTheme.shapes.medium,
            border = SegmentedButtonDefaults.borderStroke(Color.Transparent, 0.dp),
            colors = SegmentedButtonDefaults.colors(
                activeContainerColor = MaterialTheme.colorScheme.primary,
                activeContentColor = MaterialTheme.colorScheme.onPrimary
            ),
            icon = {},
            label = {
                Row(verticalAlignment = Alignment.Top) {
                    Text(stringResource(R.string.additional))
                    // Same badge rule as the general button, applied to additionalCount.
                    if (additionalCount > 0) {
                        Spacer(Modifier.width(8.dp))
                        Badge { Text(additionalCount.toString()) }
                    }
                }
            }
        )
    }
}
