/*
 * Lays out three equal-width chips in one row, one per Selection position. The chip whose number
 * equals activeSlot is highlighted, and taps report that chip's slot number through onSlotClick.
 */
package com.alrovo.cashbox.feature.game.race.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun SelectionBar(selection: Selection, activeSlot: Int, onSlotClick: (Int) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Slots are numbered 1 to 3, so an activeSlot outside that range highlights no chip.
        SlotChip("1ST", selection.first,  activeSlot == 1, { onSlotClick(1) }, Modifier.weight(1f))
        SlotChip("2ND", selection.second, activeSlot == 2, { onSlotClick(2) }, Modifier.weight(1f))
        SlotChip("3RD", selection.third,  activeSlot == 3, { onSlotClick(3) }, Modifier.weight(1f))
    }
}
