/*
 * Renders a small title above a NumberGrid of the numbers 1 through items, passing the selection,
 * disabled set and pick callback straight through.
 */
package com.alrovo.cashbox.feature.game.race.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun PositionColumn(
    modifier: Modifier = Modifier,
    title: String,
    items: Int = 6,
    selected: Int?,
    disabled: Set<Int>,
    onPick: (Int) -> Unit
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(title, style = MaterialTheme.typography.labelSmall)
        // Weight 1f gives the grid all the column height left after the title. With the default
        // items of 6 it gets 1..6, and items below 1 gives an empty list.
        NumberGrid(
            modifier = Modifier.weight(1f),
            numbers = (1..items).toList(),
            selected = selected,
            disabled = disabled,
            onPick = onPick
        )
    }
}
