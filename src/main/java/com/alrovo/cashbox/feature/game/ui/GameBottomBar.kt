/*
 * Draws a surface-colored bottom app bar with two text buttons, one for receipts and one for
 * results, that share the row width equally around a fixed central gap. Each button only forwards
 * its click to the lambda passed in, so the caller decides what happens. The preview renders the
 * bar inside the Material theme with empty callbacks.
 */
package com.alrovo.cashbox.feature.game.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

@Composable
fun GameBottomBar(
    onReceipts: () -> Unit,
    onResults: () -> Unit
) {
    BottomAppBar(containerColor = MaterialTheme.colorScheme.surface) {
        Box(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.Center)
                    .padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                TextButton(onClick = onReceipts, modifier = Modifier.weight(1f)) {
                    Text("Comprobantes")
                }
                // Both buttons have weight 1f, so they split what is left after this gap and the
                // padding. For example, a 400dp bar minus 24dp of padding and 88dp leaves 144dp
                // per button.
                Spacer(modifier = Modifier.width(88.dp))
                TextButton(onClick = onResults, modifier = Modifier.weight(1f)) {
                    Text("Resultados")
                }
            }
        }
    }
}

@Preview
@Composable
fun GameBottomBarPreview() {
    MaterialTheme {
        // Empty lambdas are enough because the preview only shows the layout.
        GameBottomBar(onReceipts = {}, onResults = {})
    }
}
