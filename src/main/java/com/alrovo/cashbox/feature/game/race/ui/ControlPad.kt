/*
 * Lays out a two-row button pad for a race betting screen, with Clear, Reverse and Confirm on top
 * and combine buttons below. The composable keeps no state of its own. Every click goes to a
 * lambda the caller supplies, and every enabled state comes from a boolean the caller supplies, so
 * the caller decides which actions are available. The trifecta flag adds a third combine button
 * and a "2" badge on the first one.
 */
package com.alrovo.cashbox.feature.game.race.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The trifecta flag and the three completeness flags default to false. A caller passing only the
 * lambdas and confirmEnabled gets a two-button bottom row with Reverse, exacta combine and "*" all
 * disabled.
 */
@Composable
fun ControlPad(
    trifecta: Boolean = false,
    onClear: () -> Unit,
    onReverse: () -> Unit,
    onConfirm: () -> Unit,
    onWinCombine: () -> Unit,
    onExactaCombine: () -> Unit,
    onTrifectaCombine: () -> Unit,
    isWinCombineComplete: Boolean = false,
    isTrifectaComplete: Boolean = false,
    isExactaComplete: Boolean = false,
    confirmEnabled: Boolean
) {
    // The column is fixed at 100 dp, so both rows and the 8 dp gap between them must fit in that
    // height.
    Column(
        modifier = Modifier.height(100.dp), verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each button gets weight 1f, so the three top buttons split the row width equally
            // after the 8 dp gaps. Clear has no enabled flag and is always clickable.
            Button(
                onClick = onClear,
                modifier = Modifier.weight(1f),
                shape = MaterialTheme.shapes.medium,
                contentPadding = PaddingValues(horizontal = 5.dp, vertical = 2.dp),
            ) {
                Text("Clear")
            }
            // Reverse shares isWinCombineComplete with the "*" button, so the two are enabled and
            // disabled together.
            Button(
                onClick = onReverse,
                modifier = Modifier.weight(1f),
                enabled = isWinCombineComplete,
                shape = MaterialTheme.shapes.medium,
                contentPadding = PaddingValues(horizontal = 5.dp, vertical = 2.dp),
            ) {
                Text("Reverse")
            }
            // The disabled colors reuse tertiary and onTertiary at 0.38 alpha, so the dimmed
            // button keeps its tertiary tint.
            Button(
                onClick = onConfirm,
                modifier = Modifier.weight(1f),
                enabled = confirmEnabled,
                shape = MaterialTheme.shapes.medium,
                colors = ButtonDefaults.buttonColors(
                    containerColor =  MaterialTheme.colorScheme.tertiary,
                    contentColor = MaterialTheme.colorScheme.onTertiary,
                    disabledContainerColor = MaterialTheme.colorScheme.tertiary.copy(alpha = 0.38f),
                    disabledContentColor = MaterialTheme.colorScheme.onTertiary.copy(alpha = 0.38f),
                ),
                contentPadding = PaddingValues(horizontal = 5.dp, vertical = 2.dp),
            ) {
                Text("Confirm")
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            Button(
                onClick = onExactaCombine,
                modifier = Modifier.weight(1f),
                enabled = isExactaComplete,
                shape = MaterialTheme.shapes.medium,
            ) {
                // The Box lets the badge align to the end edge and shift 4 dp right of the
                // centered icon. Without trifecta, no badge is drawn.
                Box {
                    Icon(Icons.Default.SwapVert, contentDescription = null, modifier = Modifier.align(Alignment.Center))

                    if (trifecta) {
                        Text("2", modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .offset(x = 4.dp))
                    }
                }
            }
            // With trifecta false, this button is left out and the two remaining weighted buttons
            // each take half the row. With it true, each of the three takes a third.
            if (trifecta) {
                Button(
                    onClick = onTrifectaCombine,
                    modifier = Modifier.weight(1f),
                    enabled = isTrifectaComplete,
                    shape = MaterialTheme.shapes.medium,
                ) {
                    Box {
                        Icon(
                            Icons.Filled.MoreVert,
                            contentDescription = null,
                            modifier = Modifier.align(Alignment.Center)
                        )
                        Text("3", modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .offset(x = 4.dp))
                    }
                }
            }
            // "*" calls onWinCombine and is enabled by the same flag as Reverse.
            Button(
                onClick = onWinCombine,
                modifier = Modifier.weight(1f),
                enabled = isWinCombineComplete,
                shape = MaterialTheme.shapes.medium,
            ) {
                Text("*")
            }
        }
    }
}
